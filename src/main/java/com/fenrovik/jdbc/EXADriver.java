/*
 * Registers one instance with DriverManager when the class loads, and for URLs starting with
 * "jdbc:exa:" builds an EXAConnection, which connects and logs in at once.
 */
package com.fenrovik.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The driver for URLs of the form "jdbc:exa:HOST:PORT[,HOST:PORT...]".
 */
public class EXADriver implements java.sql.Driver
{
    static
    {
        try
        {
            // Static initializers cannot throw checked exceptions, so a failed registration is
            // wrapped and class initialization fails.
            DriverManager.registerDriver(new EXADriver());
        }
        catch (SQLException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Returns null for a URL of another driver, as DriverManager expects.
     */
    public Connection connect(String url, Properties info) throws SQLException
    {
        return acceptsURL(url) ? new EXAConnection(url, info) : null;
    }

    public boolean acceptsURL(String url) throws SQLException
    {
        // Only the prefix is checked; errors in the host list show up later in EXAConnection's
        // parsing.
        return url != null && url.startsWith("jdbc:exa:");
    }

    /**
     * No properties are described, although EXAConnection reads several.
     */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException { return new DriverPropertyInfo[0]; }
    public int getMajorVersion() { return 1; }
    public int getMinorVersion() { return 0; }
    public boolean jdbcCompliant() { return false; }
    public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException("getParentLogger"); }
}
