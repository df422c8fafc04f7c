package com.fenrovik.jdbc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A message to the server: a header whose mode is the command, then the body.
 */
class OutMessage
{
    final Header header;

    OutMessage(EXAConnection connection, byte command)
    {
        header = new Header(connection, connection.debug, connection.nextSerialNumber());
        header.setMode(command);
    }

    void send(OutputStream out, ByteArrayOutputStream body) throws IOException, ConnectionException
    {
        header.setSize(body.size());
        header.write_to(out);
        body.writeTo(out);
        out.flush();
    }
}
