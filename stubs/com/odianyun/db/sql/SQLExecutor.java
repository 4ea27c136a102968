// Stand-in for the maker's com.odianyun db library, which cannot be had: only the members this project calls.
package com.odianyun.db.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Hands out connections from a DataSource, or from the driver that a DBConfig names.
 */
public class SQLExecutor {

    private DataSource dataSource;
    private DBConfig config;

    public SQLExecutor(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public SQLExecutor(DBConfig config) {
        this.config = config;
    }

    public Connection getConnection() throws SQLException, ClassNotFoundException {
        if (dataSource != null) {
            return dataSource.getConnection();
        }
        Class.forName(config.getDriver());
        return DriverManager.getConnection(config.getUrl(), config.getUsername(), config.getPassword());
    }
}
