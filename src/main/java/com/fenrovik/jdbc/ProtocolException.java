package com.fenrovik.jdbc;

public class ProtocolException extends ConnectionException
{
    public ProtocolException(String message)
    {
        super(message, "08007");
    }
}
