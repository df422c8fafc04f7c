/*
 * Reports a dependency error with the fixed SQLSTATE 42P02 and the given message.
 */
package com.fenrovik.jdbc;

public class DependencyException extends java.sql.SQLException
{
    public DependencyException(String message)
    {
        super(message, "42P02");
    }
}
