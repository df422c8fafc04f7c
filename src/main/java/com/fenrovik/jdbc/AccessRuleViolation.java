/*
 * A SQLException subtype that passes its message and SQLState straight to SQLException.
 */
package com.fenrovik.jdbc;

public class AccessRuleViolation extends java.sql.SQLException
{
    public AccessRuleViolation(String message, String sqlState)
    {
        super(message, sqlState);
    }
}
