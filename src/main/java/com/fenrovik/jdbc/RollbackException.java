package com.fenrovik.jdbc;

public class RollbackException extends java.sql.SQLException
{
    public RollbackException(String message, String sqlState)
    {
        super(message, sqlState);
    }
}
