package com.fenrovik.jdbc;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.sql.Timestamp;

/**
 * Writes the protocol's values in network byte order. Strings and byte arrays go as their length
 * and their bytes; from VERSION_UNICODE on strings are UTF-8.
 */
public class EXAOutputStream extends DataOutputStream
{
    private final EXAConnection connection;

    public EXAOutputStream(OutputStream out, EXAConnection connection)
    {
        super(out);
        this.connection = connection;
    }

    String getEncoding()
    {
        return EXAConnection.getEncoding(connection);
    }

    void writeBytes(byte[] bytes) throws IOException
    {
        writeInt(bytes.length);
        write(bytes);
    }

    void writeString(String s) throws IOException
    {
        writeBytes(s.getBytes(getEncoding()));
    }

    void writeBigInteger(BigInteger b) throws IOException
    {
        writeBytes(b.toByteArray());
    }

    void writeTimestamp(Timestamp t) throws IOException
    {
        writeLong(t.getTime());
        writeInt(t.getNanos());
    }

    void writeAttribute(ProtocolAttribute a) throws IOException
    {
        writeInt(a.getKey());
        writeString(a.getValue());
    }
}
