package com.fenrovik.jdbc;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * A message from the other side: its header and its whole body.
 */
class InMessage
{
    final Header header;
    final EXAInputStream body;

    /**
     * Reads the answer to the message with the given serial number (any message when it is
     * negative). Answers to earlier messages, whose wait timed out, are skipped.
     */
    InMessage(EXAConnection connection, InputStream in, int timeout, int serialNumber) throws IOException, SQLException
    {
        Header h;
        byte[] data;
        do
        {
            h = new Header(connection, connection == null ? null : connection.debug, 0);
            h.read_from(in, timeout);
            data = new byte[h.getSize()];
            new DataInputStream(in).readFully(data);
        }
        while (serialNumber >= 0 && h.getSerialNumber() != serialNumber);
        header = h;
        body = new EXAInputStream(new ByteArrayInputStream(data), connection);
    }
}
