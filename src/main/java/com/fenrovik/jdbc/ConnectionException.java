package com.fenrovik.jdbc;

public class ConnectionException extends java.sql.SQLException
{
    /**
     * The connection to the server failed; ServerCommunication.handle reconnects on it.
     */
    public ConnectionException(String message, String sqlState)
    {
        super(message, sqlState);
    }
}
