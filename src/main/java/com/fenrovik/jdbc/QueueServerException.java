package com.fenrovik.jdbc;

public class QueueServerException extends RollbackException
{
    public QueueServerException(String message, String sqlState)
    {
        super(message, sqlState);
    }
}
