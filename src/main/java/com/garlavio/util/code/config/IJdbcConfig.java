/*
 * Driver class, URL and credentials needed to open a JDBC connection.
 */
package com.garlavio.util.code.config;

/**
 * JDBC配置接口
 */
public interface IJdbcConfig {
	String getJdbcDriver();

	String getJdbcUrl();

	String getJdbcUsername();

	String getJdbcPassword();
}
