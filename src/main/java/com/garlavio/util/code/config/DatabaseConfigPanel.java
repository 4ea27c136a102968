/*
 * Form tab for database connection and table/column filter settings, prefilled from the raw keys
 * of ConfigProperties.getProps. getConfig returns the edited values plus jdbc.* entries derived
 * through MysqlJdbcConfig, which ConfigGuider merges and saves. The test button opens and closes a
 * connection on a new thread and reports the result through IConfigLog. Rows are laid out with
 * GridBagLayout, where a REMAINDER width ends each row.
 */
package com.garlavio.util.code.config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/** 数据库配置面板，包含一个测试按钮 */
public class DatabaseConfigPanel extends JPanel implements IConfigPanel {
	private static final long serialVersionUID = 5471235329179897180L;
	
	private JTextField hostText;
	private JTextField portText;
	private JTextField usrText;
	private JTextField pwdText;
	private JTextField dbText;
	private JTextField tableText;
	private JTextArea colText;

	public DatabaseConfigPanel(ConfigProperties configProperties, IConfigLog log)
			throws Exception {
		// Reads the unflattened file keys, so the names here match those in the properties file; a
		// missing key leaves its field empty.
		Properties props = configProperties.getProps();

		String host = props.getProperty("host");
		String port = props.getProperty("port");
		String username = props.getProperty("username");
		String password = props.getProperty("password");
		String db = props.getProperty("db");
		String tablePattern = props.getProperty("tablePattern");
		String columnPattern = props.getProperty("columnPattern");

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.BOTH;
		setLayout(layout);

		JLabel hostLabel = new JLabel("主机名：", SwingConstants.RIGHT);
		hostText = new JTextField(host, 20);
		JLabel portLabel = new JLabel("端口：", SwingConstants.RIGHT);
		portText = new JTextField(port, 5);

		JLabel usrLabel = new JLabel("用户名：", SwingConstants.RIGHT);
		usrText = new JTextField(username, 20);
		JLabel pwdLabel = new JLabel("密码：", SwingConstants.RIGHT);
		// Kept in a JTextField field, so getConfig and getJdbcConfig read the password through
		// getText like the others.
		pwdText = new JPasswordField(password, 20);// 密码隐藏

		JLabel dbLabel = new JLabel("数据库： ", SwingConstants.RIGHT);
		dbText = new JTextField(db, 45);

		JLabel tableLabel = new JLabel("表名过滤： ", SwingConstants.RIGHT);
		tableText = new JTextField(tablePattern, 45);
		JLabel colLabel = new JLabel("列名过滤： ", SwingConstants.RIGHT);
		colText = new JTextArea(columnPattern);
		colText.setRows(5);
		colText.setLineWrap(true);// 自动换行
		JScrollPane colTextPanel = new JScrollPane(colText);

		// 在新线程中测试数据库连接
		JButton test = new JButton("测试");
		test.addActionListener(
				t -> new Thread(() -> {
					try {
						log.write("测试中..");
						IJdbcConfig config = getJdbcConfig();
						Class.forName(config.getJdbcDriver());
						Connection conn = DriverManager
								.getConnection(config.getJdbcUrl(),
										config.getJdbcUsername(),
										config.getJdbcPassword());
						conn.close();
						log.write("测试成功");
					} catch (Exception e) {
						log.write(e.getMessage());
					}
				}).start()
		);

		// Each row holds width-one cells until a REMAINDER cell ends it, for example host label,
		// host, port label, port.
		gc.gridwidth = 1;
		// addLayoutComponent stores a copy of gc for each component, so gc can be changed for the
		// next one; the later add calls pass no constraints and keep these.
		layout.addLayoutComponent(hostLabel, gc);
		layout.addLayoutComponent(hostText, gc);
		layout.addLayoutComponent(portLabel, gc);
		gc.gridwidth = GridBagConstraints.REMAINDER;
		layout.addLayoutComponent(portText, gc);

		gc.gridwidth = 1;
		layout.addLayoutComponent(usrLabel, gc);
		layout.addLayoutComponent(usrText, gc);
		layout.addLayoutComponent(pwdLabel, gc);
		gc.gridwidth = GridBagConstraints.REMAINDER;
		layout.addLayoutComponent(pwdText, gc);

		gc.gridwidth = 1;
		layout.addLayoutComponent(dbLabel, gc);
		gc.gridwidth = GridBagConstraints.REMAINDER;
		layout.addLayoutComponent(dbText, gc);

		gc.gridwidth = 1;
		layout.addLayoutComponent(tableLabel, gc);
		gc.gridwidth = GridBagConstraints.REMAINDER;
		layout.addLayoutComponent(tableText, gc);

		gc.gridwidth = 1;
		layout.addLayoutComponent(colLabel, gc);
		gc.gridwidth = GridBagConstraints.REMAINDER;
		layout.addLayoutComponent(colTextPanel, gc);

		// The test button and separator each fill their own row and take the extra vertical space.
		gc.weighty = 2;
		layout.addLayoutComponent(test, gc);

		JSeparator bottomSpt = new JSeparator(SwingConstants.HORIZONTAL);
		layout.addLayoutComponent(bottomSpt, gc);

		// Cell positions are relative, so cells are filled in this add order, which must follow
		// the row order above.
		add(hostLabel);
		add(hostText);
		add(portLabel);
		add(portText);

		add(usrLabel);
		add(usrText);
		add(pwdLabel);
		add(pwdText);

		add(dbLabel);
		add(dbText);

		add(tableLabel);
		add(tableText);
		add(colLabel);
		add(colTextPanel);

		add(test);
		add(bottomSpt);
	}

	@Override
	public Properties getConfig() {
		Properties cfgs = new Properties();
		cfgs.setProperty("host", hostText.getText());
		cfgs.setProperty("port", portText.getText());
		cfgs.setProperty("username", usrText.getText());
		cfgs.setProperty("password", pwdText.getText());
		cfgs.setProperty("db", dbText.getText());
		cfgs.setProperty("tablePattern", tableText.getText());
		cfgs.setProperty("columnPattern", colText.getText());

		// Throws NumberFormatException if the port is blank or not numeric.
		IJdbcConfig jdbcCfg = getJdbcConfig();
		cfgs.setProperty("jdbc.driver", jdbcCfg.getJdbcDriver());
		cfgs.setProperty("jdbc.url", jdbcCfg.getJdbcUrl());
		cfgs.setProperty("jdbc.username", jdbcCfg.getJdbcUsername());
		cfgs.setProperty("jdbc.password", jdbcCfg.getJdbcPassword());
		return cfgs;
	}

	/**
	 * Builds a new object from the current field values on every call, so edits take effect
	 * without any refresh.
	 */
	private IJdbcConfig getJdbcConfig() {
		return new MysqlJdbcConfig(hostText.getText(),
				Integer.parseInt(portText.getText()),
				usrText.getText(), pwdText.getText(),
				dbText.getText());
	}
	
	@Override
	public void onWindowOpened() {
		// 默认焦点
		tableText.requestFocus();
	}

	@Override
	public void onWindowClosed() {

	}
}
