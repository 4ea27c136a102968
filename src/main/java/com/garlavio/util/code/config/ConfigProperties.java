/*
 * Loads code generator settings from a properties resource and provides them to Spring as a
 * FactoryBean. getProps lazily reads the file, overlays a saved copy from ConfigGuider if one
 * exists, and caches the result. getObject builds on that to make a flattened map that strips var.
 * prefixes and adds jdbc.* entries. The GUI constructor opens ConfigGuider, blocks until Confirm,
 * then lays the edited values over that map.
 */
package com.garlavio.util.code.config;

import com.odianyun.util.ResourceUtils;
import com.odianyun.util.io.FileUtils;
import com.garlavio.util.code.Const;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import org.springframework.beans.factory.FactoryBean;

/**
 * 代码生成器配置信息属性文件
 */
public class ConfigProperties implements FactoryBean<Properties> {
	private String     propertiesPath;// 属性文件路径
	private Properties config;        // 配置项
	private Properties props;         // 配置文件属性项体系

	public void setPropertiesPath(String propertiesPath) {
		this.propertiesPath = propertiesPath;
	}

	/**
	 * Resolves the resource to a file path, which ConfigGuider and getProps use to find the saved
	 * copy next to it.
	 */
	String getPropertiesPath() {
		return ResourceUtils.getResourcePath(propertiesPath);
	}

	/** 默认构造函数，用于spring标签中声明bean */
	public ConfigProperties() {
	}

	/**
	 * 构造函数
	 *
	 * @param propertiesPath 属性文件路径
	 * @param isRunGUI       是否弹出主界面
	 */
	public ConfigProperties(String propertiesPath, boolean isRunGUI) throws Exception {
		this.propertiesPath = propertiesPath;
		
		if (isRunGUI) {
			ConfigGuider configGuider = new ConfigGuider(this);
			configGuider.openMainFrame();
			
			// 保持主界面等待
			while (!configGuider.isCompleted())
				Thread.sleep(500);
			
			// Builds the config from file values first so that the values from the window override
			// them.
			config = getObject();
			Properties guiProps = configGuider.getProps();
			// 同getObject，去除var.和紧跟的一段前缀
			for (String key : guiProps.stringPropertyNames())
				config.setProperty(key.startsWith("var.") ? key.substring(key.indexOf(".", 4) + 1) : key, guiProps.getProperty(key));
		}
	}

	/**
	 * 获得特定模板的配置类
	 *
	 * @param theme     模板名，一个code-模板名.properties文件对应一个模板
	 * @param isRunGUI  是否弹出主界面
	 */
	public static ConfigProperties buildForTheme(String theme, boolean isRunGUI) throws Exception {
		String propertiesFilePath = Const.CONFIG_PATH;
		// Fills the ${theme} placeholder in Const.CONFIG_PATH with the chosen theme name.
		propertiesFilePath = propertiesFilePath.replace("${theme}", theme);
		
		return new ConfigProperties(propertiesFilePath, isRunGUI);
	}

	/**
	 * FactoryBean规范
	 *
	 * @return config对象
	 */
	@Override
	public Properties getObject() throws Exception {
		if (config == null) {
			config = new Properties();
			
			Properties p = getProps();
			for (String key : p.stringPropertyNames()) {
				if (key.startsWith("var.")) {
					// 去除开头的var.和紧跟的一段前缀，保存到配置项中
					String varKey = key.substring(key.indexOf(".", 4) + 1);
					config.setProperty(varKey, p.getProperty(key));
				} else {
					config.setProperty(key, p.getProperty(key));
				}
			}
			
			// Requires port to parse as an int; the jdbc.* keys are derived from the flattened
			// host, port, username, password and db values.
			IJdbcConfig dbConfig = new MysqlJdbcConfig(config.getProperty("host"), Integer.parseInt(config.getProperty("port")), config.getProperty("username"), config.getProperty("password"), config.getProperty("db"));
			config.setProperty("jdbc.driver", dbConfig.getJdbcDriver());
			config.setProperty("jdbc.url", dbConfig.getJdbcUrl());
			config.setProperty("jdbc.username", dbConfig.getJdbcUsername());
			config.setProperty("jdbc.password", dbConfig.getJdbcPassword());
		}
		return config;
	}

	/**
	 * 获得配置文件属性项体系
	 *
	 * @return props对象
	 */
	Properties getProps() throws Exception {
		if (props == null) {
			props = new Properties();
			
			InputStream is = ResourceUtils.getInputStream(propertiesPath);
			String propPath = getPropertiesPath();
			
			try {
				// 1.加载配置文件属性值
				props.load(is);
				
				// 2.加载保存文件属性值
				String parent = FileUtils.getParent(propPath);
				String filename = FileUtils.getFilename(propPath);
				
				// Same prefixed file name that ConfigGuider's Save button writes.
				String meConfPath = FileUtils.appendSeparatorSuffix(parent) + Const.ME_CONFIG_FILE_PREFIX + filename;// 自定义保存的配置文件
				
				if (new File(meConfPath).exists()) {// 如果存在配置文件
					System.out.println("加载保存的配置：" + meConfPath);
					// Closes the base stream before reopening; the finally block then closes the
					// saved-file stream.
					is.close();
					is = ResourceUtils.getInputStream(meConfPath);
					Properties meProps = new Properties();
					meProps.load(is);

					// Only keys already in the base file are overridden; extra keys in the saved
					// file are ignored.
					for (String key : props.stringPropertyNames())// 用保存的配置覆盖同名属性值
						props.setProperty(key, meProps.getProperty(key, props.getProperty(key)));
				}
			} finally {
				is.close();
			}
		}
		return props;
	}

	@Override
	public Class<?> getObjectType() {
		return Properties.class;
	}
}
