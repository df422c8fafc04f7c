/*
 * Holds one host and port pair, fixed at construction and read back through the two getters.
 */
package com.fenrovik.jdbc;

/**
 * One HOST:PORT of the connection URL.
 */
public class ClusterNode
{
    private final String host;
    private final int port;

    public ClusterNode(String host, int port)
    {
        this.host = host;
        this.port = port;
    }

    public String GetHost() { return host; }
    public int GetPort() { return port; }
}
