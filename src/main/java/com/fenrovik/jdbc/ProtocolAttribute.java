package com.fenrovik.jdbc;

/**
 * A session setting that rides in a message's header: a key and its value as text.
 */
public class ProtocolAttribute
{
    static final int AUTOCOMMIT = 1; // "1" or "0"
    static final int TIMESTAMP_FORMAT = 2;

    private final int key;
    private final String value;

    ProtocolAttribute(int key, String value)
    {
        this.key = key;
        this.value = value;
    }

    int getKey() { return key; }
    String getValue() { return value; }

    public String toString()
    {
        return key + "=" + value;
    }
}
