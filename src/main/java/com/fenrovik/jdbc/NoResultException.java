package com.fenrovik.jdbc;

public class NoResultException extends java.sql.SQLException
{
    public NoResultException(String message, String sqlState)
    {
        super(message, sqlState);
    }
}
