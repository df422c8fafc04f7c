package com.fenrovik.jdbc;

public class InvalidSessionID extends ConnectionException
{
    public InvalidSessionID(String message)
    {
        super(message, "08003");
    }
}
