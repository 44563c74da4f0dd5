/*
 * Stand-in for the Sybase jConnect driver, which no package registry serves. It accepts the
 * jdbc:sybase:Tds:host:port/db URLs that DBGeneric builds and hands the connection, with the same
 * properties, on to the jTDS driver. Compiled for the tests only; the library's jar holds no copy.
 */
package com.sybase.jdbc4.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class SybDriver implements Driver {
    private static final String PREFIX = "jdbc:sybase:Tds:";
    private final Driver jtds = new net.sourceforge.jtds.jdbc.Driver();

    static {
        try {
            DriverManager.registerDriver(new SybDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        // Hands the connection to jTDS, unlike jConnect, which speaks TDS itself.
        return jtds.connect("jdbc:jtds:sybase://" + url.substring(PREFIX.length()), info);
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 0;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
