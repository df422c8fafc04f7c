package com.fenrovik.jdbc;

public class DataException extends java.sql.SQLException
{
    /**
     * A three-character code is the subclass of SQLSTATE class 22, e.g. "003" gives 22003.
     */
    public DataException(String message, String sqlState)
    {
        super(message, sqlState.length() == 3 ? "22" + sqlState : sqlState);
    }
}
