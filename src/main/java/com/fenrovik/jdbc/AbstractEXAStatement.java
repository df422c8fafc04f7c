/*
 * Sends each command to the server as one message and keeps the results of the last one in
 * results, read through current_result. Every execute path, including executeBatch and the
 * prepared subclass's paths, goes through send. send writes the body, closes the previous result
 * sets and forwards the request through handle so it can be retried after reconnecting. It then
 * turns each server result into an EXAResultSet or a boxed update count. Plain SQL batches are
 * held as a list of strings until executeBatch sends them together.
 */
package com.fenrovik.jdbc;

import java.io.IOException;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends SQL to the server and keeps its results: an EXAResultSet or the update count (Integer) of
 * each.
 */
public abstract class AbstractEXAStatement extends ServerCommunication implements java.sql.Statement, Protocol
{
    /**
     * Results of the last command in server order; each element is an EXAResultSet or an Integer
     * update count.
     */
    Object[] results = new Object[0];
    /**
     * Index into results of the result that getResultSet and getUpdateCount report; a value of
     * results.length means there are no more results.
     */
    int current_result;
    /**
     * SQL strings queued by addBatch and sent by executeBatch.
     */
    private final List batch = new ArrayList();
    private boolean closed;

    /**
     * The result set type and concurrency are ignored; this behaves like the one-argument
     * constructor.
     */
    public AbstractEXAStatement(EXAConnection conn, int resultSetType, int resultSetConcurrency)
    {
        this(conn);
    }

    public AbstractEXAStatement(EXAConnection conn)
    {
        super(conn.debug, null, conn);
        className = getClass().getSimpleName();
    }

    /**
     * Writes a message's body.
     */
    interface Body
    {
        void write(EXAOutputStream out) throws IOException, SQLException;
    }

    /**
     * Sends the command with the body that body writes to outData and keeps the results; a lost
     * connection is reconnected through handle.
     */
    void send(byte command, Body body) throws SQLException
    {
        outData.reset();
        try
        {
            // If writing the body fails, the IOException becomes an SQLException before anything
            // is sent and before the current results are touched.
            body.write(outStream);
        }
        catch (IOException e)
        {
            throw new SQLException(e.toString());
        }
        // The previous result sets are closed and results emptied before the request, so a failed
        // request leaves no results instead of stale ones.
        closeResultSets(results);
        results = new Object[0];
        current_result = 0;
        try
        {
            // The request is wrapped so handle can run it again after reconnecting; each attempt
            // builds its own OutMessage inside op.
            handle(new RecoverableOperation()
            {
                public void op() throws IOException, SQLException
                {
                    tmpOutMessage = new OutMessage(connection, command);
                    tmpEXAResults = connection.request(tmpOutMessage, outData);
                }
            });
        }
        catch (IOException e)
        {
            // An IOException that handle lets through is reported as ConnectionLost.
            throw new ConnectionLost(e.toString());
        }
        // Server order is kept, so current_result 0 is the server's first result.
        results = new Object[tmpEXAResults.length];
        for (int i = 0; i < results.length; i++)
        {
            EXAResult r = tmpEXAResults[i];
            results[i] = r.resultSet != null ? r.resultSet : Integer.valueOf(r.rowCount);
        }
    }

    /**
     * Only EXAResultSet elements are closed; update counts are skipped.
     */
    void closeResultSets(Object[] results) throws SQLException
    {
        for (int i = 0; i < results.length; i++)
        {
            if (results[i] instanceof EXAResultSet)
                ((EXAResultSet) results[i]).close();
        }
    }

    /**
     * Subclasses may override execute; this version sends the SQL unchanged through run.
     */
    public boolean execute(String sql) throws SQLException
    {
        return run(sql);
    }

    /**
     * Sends sql as it is. executeUpdate runs here, so SQL that a subclass's execute has already
     * rewritten is not taken through that execute again.
     */
    private boolean run(String sql) throws SQLException
    {
        log("execute(" + sql + ")");
        send(CMD_EXECUTE, out -> out.writeString(sql));
        // Returns true only if the first result is a result set, even when later results are
        // result sets too.
        return results.length > 0 && results[0] instanceof ResultSet;
    }

    public ResultSet executeQuery(String sql) throws SQLException
    {
        // This goes through execute, so a subclass's execute applies. An update count fails with
        // SQLState 02000 after the statement has already run.
        if (!execute(sql))
            throw new NoResultException("The statement gave no result set", "02000");
        return getResultSet();
    }

    public int executeUpdate(String sql) throws SQLException
    {
        // Uses run rather than execute so the SQL is sent unchanged. A statement that produces a
        // result set still runs before this fails.
        if (run(sql))
            throw new SQLException("The statement gave a result set: " + sql);
        return getUpdateCount();
    }

    public ResultSet getResultSet() throws SQLException
    {
        // Null when current_result is past the last result or the current result is an update
        // count.
        return current_result < results.length && results[current_result] instanceof ResultSet
                ? (ResultSet) results[current_result] : null;
    }

    public int getUpdateCount() throws SQLException
    {
        // Gives -1 when current_result is past the last result or the current result is a result
        // set.
        return current_result < results.length && results[current_result] instanceof Integer
                ? ((Integer) results[current_result]).intValue() : -1;
    }

    /**
     * Moves to the next result; the current one stays open (see getMoreResults(int)).
     */
    public boolean getMoreResults() throws SQLException
    {
        // current_result stops at results.length, so calls after the end keep returning false, and
        // getUpdateCount then returns -1.
        if (current_result < results.length)
            current_result++;
        return getResultSet() != null;
    }

    public void addBatch(String sql) throws SQLException
    {
        // The SQL is not checked here; errors show only when executeBatch sends it.
        batch.add(sql);
    }

    public void clearBatch()
    {
        batch.clear();
    }

    /**
     * Sends all statements of the batch at once; the server answers one update count each.
     */
    public int[] executeBatch() throws SQLException
    {
        log("executeBatch(" + batch.size() + ")");
        // The list is copied and cleared before sending, so a failed send still empties the batch.
        // An empty batch still makes a round trip, with a count of 0.
        Object[] statements = batch.toArray();
        batch.clear();
        send(CMD_EXECUTE_BATCH, out ->
        {
            out.writeInt(statements.length);
            for (int i = 0; i < statements.length; i++)
                out.writeString((String) statements[i]);
        });
        return updateCounts();
    }

    int[] updateCounts() throws SQLException
    {
        // The prepared statement's executeBatch shares this method, so both batch paths map
        // results the same way.
        int[] counts = new int[results.length];
        for (int i = 0; i < counts.length; i++)
            counts[i] = results[i] instanceof Integer ? ((Integer) results[i]).intValue() : SUCCESS_NO_INFO;
        return counts;
    }

    public String getSQLTypeName(int sqlType)
    {
        try
        {
            // JDBCType.valueOf throws IllegalArgumentException for a code it does not know, and
            // that becomes null here.
            return JDBCType.valueOf(sqlType).getName();
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }

    public void close() throws SQLException
    {
        // Nothing is sent to the server here; the prepared subclass sends its own close message
        // before calling this.
        closeResultSets(results);
        closed = true;
    }

    public boolean isClosed() throws SQLException
    {
        return closed;
    }

    public java.sql.Connection getConnection() throws SQLException
    {
        return connection;
    }

    /**
     * Every method from here to the end throws NotImplemented with its own name, including
     * getMoreResults(int), so results can be stepped only with getMoreResults().
     */
    public void cancel() throws SQLException { throw new NotImplemented(debug, "cancel"); }
    public void clearWarnings() throws SQLException { throw new NotImplemented(debug, "clearWarnings"); }
    public void closeOnCompletion() throws SQLException { throw new NotImplemented(debug, "closeOnCompletion"); }
    public boolean execute(String sql, String[] columnNames) throws SQLException { throw new NotImplemented(debug, "execute"); }
    public boolean execute(String sql, int[] columnIndexes) throws SQLException { throw new NotImplemented(debug, "execute"); }
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException { throw new NotImplemented(debug, "execute"); }
    public int executeUpdate(String sql, String[] columnNames) throws SQLException { throw new NotImplemented(debug, "executeUpdate"); }
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException { throw new NotImplemented(debug, "executeUpdate"); }
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException { throw new NotImplemented(debug, "executeUpdate"); }
    public int getFetchDirection() throws SQLException { throw new NotImplemented(debug, "getFetchDirection"); }
    public int getFetchSize() throws SQLException { throw new NotImplemented(debug, "getFetchSize"); }
    public ResultSet getGeneratedKeys() throws SQLException { throw new NotImplemented(debug, "getGeneratedKeys"); }
    public int getMaxFieldSize() throws SQLException { throw new NotImplemented(debug, "getMaxFieldSize"); }
    public int getMaxRows() throws SQLException { throw new NotImplemented(debug, "getMaxRows"); }
    public boolean getMoreResults(int current) throws SQLException { throw new NotImplemented(debug, "getMoreResults"); }
    public int getQueryTimeout() throws SQLException { throw new NotImplemented(debug, "getQueryTimeout"); }
    public int getResultSetConcurrency() throws SQLException { throw new NotImplemented(debug, "getResultSetConcurrency"); }
    public int getResultSetHoldability() throws SQLException { throw new NotImplemented(debug, "getResultSetHoldability"); }
    public int getResultSetType() throws SQLException { throw new NotImplemented(debug, "getResultSetType"); }
    public SQLWarning getWarnings() throws SQLException { throw new NotImplemented(debug, "getWarnings"); }
    public boolean isCloseOnCompletion() throws SQLException { throw new NotImplemented(debug, "isCloseOnCompletion"); }
    public boolean isPoolable() throws SQLException { throw new NotImplemented(debug, "isPoolable"); }
    public boolean isWrapperFor(Class<?> type) throws SQLException { throw new NotImplemented(debug, "isWrapperFor"); }
    public void setCursorName(String name) throws SQLException { throw new NotImplemented(debug, "setCursorName"); }
    public void setEscapeProcessing(boolean enable) throws SQLException { throw new NotImplemented(debug, "setEscapeProcessing"); }
    public void setFetchDirection(int direction) throws SQLException { throw new NotImplemented(debug, "setFetchDirection"); }
    public void setFetchSize(int rows) throws SQLException { throw new NotImplemented(debug, "setFetchSize"); }
    public void setMaxFieldSize(int max) throws SQLException { throw new NotImplemented(debug, "setMaxFieldSize"); }
    public void setMaxRows(int max) throws SQLException { throw new NotImplemented(debug, "setMaxRows"); }
    public void setPoolable(boolean poolable) throws SQLException { throw new NotImplemented(debug, "setPoolable"); }
    public void setQueryTimeout(int seconds) throws SQLException { throw new NotImplemented(debug, "setQueryTimeout"); }
    public <T> T unwrap(Class<T> type) throws SQLException { throw new NotImplemented(debug, "unwrap"); }
}
