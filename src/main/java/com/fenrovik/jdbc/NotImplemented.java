package com.fenrovik.jdbc;

public class NotImplemented extends java.sql.SQLFeatureNotSupportedException
{
    /**
     * The JDBC member named by method is not supported; the call is logged.
     */
    public NotImplemented(DebugLog debug, String method)
    {
        super(Translator.Not_implemented(method), "0A000");
        if (debug != null)
            debug.log("Not implemented: " + method);
    }
}
