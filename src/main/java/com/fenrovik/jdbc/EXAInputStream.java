/*
 * Reads the protocol's wire values through a DataInputStream. Numbers are big-endian, strings and
 * byte arrays come as an int length plus bytes, and text is decoded in the connection's encoding,
 * which can change once login learns the server version.
 */
package com.fenrovik.jdbc;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.sql.Timestamp;

/**
 * Reads the protocol's values, in network byte order, as EXAOutputStream writes them.
 */
public class EXAInputStream extends DataInputStream
{
    private final EXAConnection connection;

    public EXAInputStream(InputStream in, EXAConnection connection)
    {
        super(in);
        this.connection = connection;
    }

    String getEncoding()
    {
        return EXAConnection.getEncoding(connection);
    }

    /**
     * Reads a value's marker byte: 0 for NULL, 1 when the value follows.
     */
    boolean nextIsNull() throws IOException
    {
        return readByte() == 0;
    }

    byte[] readBytes() throws IOException
    {
        // readFully blocks until every byte has arrived; a negative length throws
        // NegativeArraySizeException.
        byte[] bytes = new byte[readInt()];
        readFully(bytes);
        return bytes;
    }

    String readString() throws IOException
    {
        return new String(readBytes(), getEncoding());
    }

    BigInteger readBigInteger() throws IOException
    {
        // The bytes are big-endian two's complement, as BigInteger.toByteArray writes them.
        return new BigInteger(readBytes());
    }

    Timestamp readTimestamp() throws IOException
    {
        Timestamp timestamp = new Timestamp(readLong());
        // setNanos replaces the sub-second part that the milliseconds set.
        timestamp.setNanos(readInt());
        return timestamp;
    }

    ProtocolAttribute readAttribute() throws IOException
    {
        int key = readInt();
        return new ProtocolAttribute(key, readString());
    }
}
