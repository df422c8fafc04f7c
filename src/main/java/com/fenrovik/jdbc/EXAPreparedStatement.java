/*
 * Passes the SQL text and the connection unchanged to AbstractEXAPreparedStatement_14 and adds
 * nothing else.
 */
package com.fenrovik.jdbc;

import java.sql.SQLException;

/**
 * The prepared statement that EXAConnection.prepareStatement creates.
 */
public class EXAPreparedStatement extends AbstractEXAPreparedStatement_14
{
    public EXAPreparedStatement(String sql, EXAConnection con) throws SQLException
    {
        super(sql, con);
    }
}
