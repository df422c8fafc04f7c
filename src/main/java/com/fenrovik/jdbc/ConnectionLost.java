/*
 * Signals a lost server connection, with SQLSTATE 08006 unless the caller passes another state.
 */
package com.fenrovik.jdbc;

public class ConnectionLost extends ConnectionException
{
    public ConnectionLost(String message)
    {
        super(message, "08006");
    }

    public ConnectionLost(String message, String sqlState)
    {
        super(message, sqlState);
    }
}
