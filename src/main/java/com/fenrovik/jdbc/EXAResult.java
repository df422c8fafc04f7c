/*
 * Parses the results of one answer. The header gives their count, and each result starts with a
 * type byte that fixes the layout that follows; an unknown type stops the parse, because the
 * remaining bytes cannot be placed.
 */
package com.fenrovik.jdbc;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * One result of an answer: an update count, a result set, a prepared statement's handle and
 * parameters, an error or a warning.
 */
class EXAResult implements Protocol
{
    byte type;
    /**
     * Stays -1 for every result that is not a row count.
     */
    int rowCount = -1;
    EXAResultSet resultSet;
    int handle;
    Column[] parameters;
    SQLException exception;
    SQLWarning warning;

    static EXAResult[] read(InMessage message, EXAConnection connection, DebugLog debug) throws IOException, SQLException
    {
        EXAInputStream in = message.body;
        // Results are read in order from the same body, so each case must consume exactly its own
        // bytes.
        EXAResult[] results = new EXAResult[message.header.getNumberOfResults()];
        for (int i = 0; i < results.length; i++)
        {
            EXAResult r = results[i] = new EXAResult();
            r.type = in.readByte();
            switch (r.type)
            {
                case R_RowCount:
                    r.rowCount = in.readInt();
                    break;
                case R_ResultSet:
                    // a result set arrives whole, in this message
                    if (in.readInt() != SMALL_RESULTSET)
                        throw new ProtocolException("Unexpected result set handle");
                    r.resultSet = connection.hibernate ? new DialectHibernateResultSet(in, connection, debug)
                            : new EXAResultSet(in, connection, debug);
                    break;
                case R_Handle:
                    r.handle = in.readInt();
                    r.parameters = new Column[in.readInt()];
                    for (int p = 0; p < r.parameters.length; p++)
                        r.parameters[p] = Column.read_from(in, connection);
                    break;
                case R_Exception:
                    // The SQL code comes before the message, the reverse of the constructor's
                    // argument order; ExceptionFactory turns the result into the exception that
                    // request throws.
                    String sqlCode = in.readString();
                    r.exception = ExceptionFactory.createSQLException(new EXASQLException(in.readString(), sqlCode));
                    break;
                case R_Warning:
                    // Warnings use the same order: state, then message.
                    String state = in.readString();
                    r.warning = new SQLWarning(in.readString(), state);
                    break;
                case R_Empty:
                    break;
                default:
                    throw new ProtocolException("Unknown result type " + r.type);
            }
        }
        return results;
    }
}
