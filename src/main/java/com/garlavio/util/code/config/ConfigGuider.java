/*
 * Swing window for editing code generator settings held by a ConfigProperties, with a path tab, a
 * database tab, an optional theme menu and a status line. openMainFrame must run after the
 * constructor, because it creates the panels that the window listener and getProps use. Save
 * merges both panels' getConfig results and writes them beside the source file under a
 * Const.ME_CONFIG_FILE_PREFIX name. Confirm disposes the frame and sets the volatile completed
 * flag, which ConfigProperties polls from its own thread. Choosing a theme replaces
 * configProperties and rebuilds both tabs from the new values.
 */
package com.garlavio.util.code.config;

import com.odianyun.util.io.Closer;
import com.odianyun.util.io.FileUtils;
import com.garlavio.util.code.Const;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Date;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.springframework.util.StringUtils;

/**
 * 代码生成器配置图形化向导
 */
public class ConfigGuider {
	private DatabaseConfigPanel dbCfgPanel;// 数据库配置面板
	private VarConfigPanel      varCfgPanel;// 路径配置面板
	private JFrame              frame;
	private JLabel              statusLine;// 状态文本框
	private JTabbedPane         tabs;
	
	private ConfigProperties configProperties;
	/**
	 * Volatile because the Confirm handler sets it on the event thread while another thread polls
	 * isCompleted.
	 */
	private volatile boolean completed;// 是否配置完成（已点击确定按钮）
	
	public ConfigGuider(ConfigProperties configProperties) throws Exception {
		this.configProperties = configProperties;
		
		JFrame.setDefaultLookAndFeelDecorated(true);
		frame = new JFrame(Const.CONFIG_GUIDER_TITLE);
		// Closing the window ends the JVM, so only the Confirm button leads to completed being
		// true.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		// windows风格
		if (System.getProperty("os.name").contains("Window"))
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		
		// logo图标
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		URL url = getClass().getClassLoader().getResource("logo.png");
		frame.setIconImage(toolkit.createImage(url));
		
		// 设置打开和关闭窗口后的事件
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				// dbCfgPanel is assigned inside openMainFrame before setVisible, and the opened
				// event comes after that.
				dbCfgPanel.onWindowOpened();
			}
			
			@Override
			public void windowClosed(WindowEvent e) {
				// Fires after frame.dispose() in the Confirm handler.
				dbCfgPanel.onWindowClosed();
			}
		});
	}
	
	public boolean isCompleted() {
		return completed;
	}
	
	/**
	 * 获得配置项（源于面板定义配置项和配置文件加载属性值）
	 *
	 * @return 返回配置项
	 */
	public Properties getProps() throws Exception {
		Properties props = new Properties();
		props.putAll(varCfgPanel.getConfig());
		// The database panel is added second, so any key both panels return takes its value.
		props.putAll(dbCfgPanel.getConfig());
		return props;
	}

	/** 打开主界面 */
	public void openMainFrame() throws Exception {
		IConfigLog log = new InnerConfigLog();
		
		// 菜单条
		String themeList = System.getProperty("theme.list");
		// Comma-separated theme names such as the one main sets; Spring's tokenizer trims each
		// token and drops empty ones.
		if (StringUtils.hasText(themeList))
			buildThemeBar(log, StringUtils.tokenizeToStringArray(themeList, ","));

		JPanel root = new JPanel();
		root.setLayout(new BoxLayout(root, BoxLayout.PAGE_AXIS));
		
		// 配置面板
		tabs = new JTabbedPane();
		tabs.setBackground(Color.BLUE);
		root.add(tabs);
		// Needs tabs to exist first, because the panels are added into it.
		buildConfigPanel(log);

		// 按钮面板
		JPanel btnPanel = new JPanel();
		btnPanel.setBackground(Color.GREEN);

		// 保存配置
		JButton save = new JButton("保存配置");
		save.setBackground(Color.LIGHT_GRAY);
		save.addActionListener((e) -> {
			OutputStream os = null;
			try {
				String parentPath = FileUtils.getParent(configProperties.getPropertiesPath());
				String saveFileName = FileUtils.getFilename(configProperties.getPropertiesPath());
				// A file whose name already carries the prefix is saved over itself instead of
				// getting a doubled prefix.
				if (!saveFileName.startsWith(Const.ME_CONFIG_FILE_PREFIX))
					saveFileName = Const.ME_CONFIG_FILE_PREFIX + saveFileName;
				String savePath = new File(parentPath, saveFileName).getPath();

				// A non-numeric port makes getProps throw, and the catch below shows the message
				// on the status line.
				Properties props = getProps();
				os = new FileOutputStream(savePath);
				props.store(os, "Saved at " + new Date() + " by ConfigGuider");

				statusLine.setText("保存成功");
			} catch (Exception ex) {
				statusLine.setText(ex.getMessage());
			} finally {
				// Releases the stream whether writing succeeded or not.
				Closer.close(os);
			}
		});
		btnPanel.add(save);
		
		// 确定配置
		JButton confirm = new JButton("确定");
		confirm.setBackground(Color.BLUE);
		confirm.addActionListener(
				e -> {
					frame.dispose();
					completed = true;
				}
		);
		btnPanel.add(confirm);
		
		// 退出配置：直接退出
		JButton exit = new JButton("退出");
		exit.setBackground(Color.LIGHT_GRAY);
		// Ends the process without saving and without setting completed.
		exit.addActionListener(e -> System.exit(0));
		btnPanel.add(exit);
		
		root.add(btnPanel);

		// 状态面板
		JPanel status = new JPanel();
		status.setBackground(Color.LIGHT_GRAY);
		
		JSeparator statusSpt = new JSeparator(SwingConstants.VERTICAL);// 分割线
		status.add(statusSpt);
		
		// A single space gives the label a text height in pack before any message is set.
		statusLine = new JLabel(" ");
		status.add(statusLine);
		
		root.add(status);

		// 大小和位置
		frame.add(root);
		// Packing first lets getWidth and getHeight return the laid-out size used for centering.
		frame.pack();
		double screenWidth = Toolkit.getDefaultToolkit().getScreenSize().getWidth();
		double screenHeight = Toolkit.getDefaultToolkit().getScreenSize().getHeight();
		// 居中显示
		frame.setLocation((int) (screenWidth - frame.getWidth()) / 2, (int) (screenHeight - frame.getHeight()) / 2);
		frame.setVisible(true);
	}

	/** 重新构建配置面板（切换主题用） */
	private void rebuildConfigPanel(IConfigLog log) throws Exception {
		// Drops the old panels so that buildConfigPanel can replace them and the fields that point
		// to them.
		tabs.removeAll();
		tabs.updateUI();
		
		buildConfigPanel(log);

		tabs.updateUI();
		frame.pack();
	}

	/**
	 * 构建配置界面【设置】
	 */
	private void buildConfigPanel(IConfigLog log) throws Exception {
		// 路径配置面板
		varCfgPanel = new VarConfigPanel(configProperties, log);
		tabs.add("包及路径配置", varCfgPanel);
		
		// 数据库配置面板
		dbCfgPanel = new DatabaseConfigPanel(configProperties, log);
		tabs.add("数据库配置", dbCfgPanel);
	}

	/**
	 * 项目切换【设置】
	 *
	 * @param themes 可切换的模板名列表
	 */
	private void buildThemeBar(final IConfigLog log, final String[] themes) throws Exception {
		JMenuBar menuBar = new JMenuBar();
		JMenu menu = new JMenu("模板切换");
		ButtonGroup group = new ButtonGroup();// 按钮组

		int idx = 0;
		for (final String theme : themes) {
			// Adds a separator before each item except the first.
			if (idx++ > 0) menu.addSeparator();// 分割线

			JRadioButtonMenuItem item = new JRadioButtonMenuItem(theme);
			menu.add(item);
			group.add(item);

			// 设定默认
			String configuredTheme = configProperties.getProps().getProperty("theme");
			if (theme.equals(configuredTheme)) item.setSelected(true);
			
			item.addActionListener(e -> {
				try {
					// Loads the chosen theme without a second GUI, then rebuilds the tabs so the
					// panels show its values; failures go to the status line.
					configProperties = ConfigProperties.buildForTheme(theme, false);
					rebuildConfigPanel(log);
				} catch (Exception err) {
					log.write(err.getMessage());
				}
			});
		}

		menuBar.add(menu);
		// The frame's content pane uses BorderLayout by default, so the menu goes north while root
		// is later added to the center.
		frame.add(menuBar, BorderLayout.NORTH);
	}

	/**
	 * Sends panel and theme messages to the status line; it is only called from user actions,
	 * after statusLine exists.
	 */
	private class InnerConfigLog implements IConfigLog {
		@Override
		public void write(String log) {
			statusLine.setText(log);
		}
	}

	/**
	 * Prints the flattened config for the default theme without opening the window.
	 */
	public static void main(String[] args) throws Exception {
		System.setProperty("theme.list", "ody, oms, simple");
		String theme = Const.THEME;
		
		ConfigProperties props = ConfigProperties.buildForTheme(theme, false);

		for (String key : props.getObject().stringPropertyNames()) {
			System.out.println(key + " : " + props.getObject().getProperty(key));
		}
	}
}
