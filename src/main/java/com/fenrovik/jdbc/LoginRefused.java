package com.fenrovik.jdbc;

public class LoginRefused extends ConnectionException
{
    public LoginRefused(String message)
    {
        super(message, "08004");
    }
}
