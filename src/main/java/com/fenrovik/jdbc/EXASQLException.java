package com.fenrovik.jdbc;

public class EXASQLException extends Exception
{
    private final String sqlCode;

    /**
     * An error as the server sends it: its message and SQL code.
     */
    public EXASQLException(String message, String sqlCode)
    {
        super(message);
        this.sqlCode = sqlCode;
    }

    public String getSQLCode()
    {
        return sqlCode;
    }
}
