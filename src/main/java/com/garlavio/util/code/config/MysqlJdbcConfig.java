/*
 * Holds one MySQL database's connection settings and turns them into the driver class name, a JDBC
 * URL and the credentials that IJdbcConfig callers ask for. Host, port and db are joined into the
 * URL exactly as given.
 */
package com.garlavio.util.code.config;

/**
 * MySQL的JDBC配置
 */
public class MysqlJdbcConfig implements IJdbcConfig {
	private String host;
	private int    port;
	private String username;
	private String password;
	private String db;

	public MysqlJdbcConfig(String host, int port, String username, String password, String db) {
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.db = db;
	}

	@Override
	public String getJdbcDriver() {
		return "com.mysql.cj.jdbc.Driver";
	}

	/**
	 * useInformationSchema makes the driver report table comments as well as column comments.
	 */
	@Override
	public String getJdbcUrl() {
		// The driver reads connectTimeout in milliseconds, so a connection attempt gives up after
		// ten seconds.
		return "jdbc:mysql://" + host + ":" + port + "/" + db
				+ "?useInformationSchema=true&useUnicode=true&characterEncoding=utf8&connectTimeout=10000";
	}

	@Override
	public String getJdbcUsername() {
		return username;
	}

	@Override
	public String getJdbcPassword() {
		return password;
	}
}
