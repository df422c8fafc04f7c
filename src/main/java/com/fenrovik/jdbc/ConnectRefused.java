/*
 * A ConnectionException that always carries SQLState 08005.
 */
package com.fenrovik.jdbc;

public class ConnectRefused extends ConnectionException
{
    public ConnectRefused(String message)
    {
        super(message, "08005");
    }
}
