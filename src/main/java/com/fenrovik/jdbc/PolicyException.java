package com.fenrovik.jdbc;

public class PolicyException extends java.sql.SQLException
{
    public PolicyException(String message)
    {
        super(message, "42P01");
    }
}
