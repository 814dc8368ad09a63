/*
 * Keeps the settings for a JDBC database and hands out one Connection built from them through
 * DriverManager. Callers such as PreparedSentence ask getConnection each time, so a connection
 * closed by close() or elsewhere is replaced on the next call.
 */
package com.telvozo.data.loader;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/** One JDBC connection, opened on first use and opened again when closed. */
public class Session {

    private final String url;
    private final String user;
    private final String password;
    /**
     * Null until the first getConnection and again after close.
     */
    private Connection connection;

    public Session(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public Connection getConnection() throws SQLException {
        // Checking isClosed too means a connection closed outside this class is replaced rather
        // than reused.
        if (connection == null || connection.isClosed()) {
            connection = DriverManager.getConnection(url, user, password);
        }
        return connection;
    }

    public String getURL() {
        return url;
    }

    public void close() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            // already closed
        }
        // Cleared even when closing failed, so the next getConnection opens a fresh connection.
        connection = null;
    }
}
