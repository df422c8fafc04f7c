package com.fenrovik.jdbc;

public class TimeoutException extends java.sql.SQLException
{
    /**
     * The server did not answer in time. Not a ConnectionException, so handle does not retry it.
     */
    public TimeoutException(String message)
    {
        super(message, "HYT00");
    }
}
