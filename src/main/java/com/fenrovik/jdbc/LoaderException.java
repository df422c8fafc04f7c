package com.fenrovik.jdbc;

public class LoaderException extends java.sql.SQLException
{
    public LoaderException(String message, String sqlState)
    {
        super(message, sqlState);
    }
}
