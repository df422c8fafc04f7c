package com.fenrovik.jdbc;

import java.io.IOException;
import java.sql.SQLException;

/**
 * An exchange with the server that ServerCommunication.handle runs again after a reconnect.
 */
interface RecoverableOperation
{
    void op() throws IOException, SQLException;
}
