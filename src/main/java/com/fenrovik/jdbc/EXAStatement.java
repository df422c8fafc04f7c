/*
 * Extends the base statement so that each SQL string first goes through
 * HttpPushTool.transformCommand. When that returns a push, the push's rewritten SQL runs instead
 * and the push is checked and closed afterwards. Single statements finish their push in a finally
 * block right after execution. Batches collect pushes in httpPushes until executeBatch or
 * clearBatch finishes them all. Server errors raised while a push is active are passed to
 * convertPushSQLException, and the overloads for generated keys or column lists refuse any
 * non-default request before a push is prepared.
 */
package com.fenrovik.jdbc;

import com.fenrovik.jdbc.importExport.HttpPushTool;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class EXAStatement extends AbstractEXAStatement
{
    // HTTP pushes of the current batch, closed when the batch is executed or cleared
    List httpPushes = new ArrayList();

    public EXAStatement(EXAConnection conn, int resultSetType, int resultSetConcurrency)
    {
        super(conn, resultSetType, resultSetConcurrency);
    }

    public EXAStatement(EXAConnection conn)
    {
        super(conn);
    }

    /**
     * Returns whatever transformCommand gives for the command, using the connection's cluster
     * nodes and debug log; callers treat null as plain SQL to run unchanged. An IOException is
     * logged when debugging and rethrown as an SQLException carrying only its message.
     */
    private HttpPushTool preparePush(String command) throws SQLException
    {
        try
        {
            return HttpPushTool.transformCommand(command, connection.clusterNodes, connection.debug);
        }
        catch (IOException e)
        {
            if (connection.debug != null)
            {
                log("Error while perparing import / export.");
                log(e);
            }
            throw new SQLException(e.getMessage());
        }
    }

    /**
     * Checks the push for errors and closes it, also when the check fails. IOExceptions are only
     * logged, so calling this from a finally block never replaces the statement's own result or
     * exception.
     */
    private void finishPush(HttpPushTool push)
    {
        try
        {
            try
            {
                push.checkForErrors();
            }
            finally
            {
                push.close();
            }
        }
        catch (IOException e)
        {
            if (connection.debug != null)
            {
                log("Error while closing socket for import / export.");
                log(e);
            }
        }
    }

    /**
     * Never returns normally, since every path throws. An SQL state from "42000" up to but not
     * including "43000", by string order, gets a new exception with the push's SQL added to the
     * message. For example "42P01" passes because it sorts below "43000", while "22001" fails the
     * first test and e is rethrown untouched.
     */
    private void convertPushSQLException(SQLException e, HttpPushTool push) throws SQLException
    {
        // SQL states in the range 42000 - 42ZZZ
        if (e.getSQLState().compareTo("42000") >= 0 && e.getSQLState().compareTo("43000") < 0)
        {
            String newMsg = Translator.MESSAGE_while_executing_SQL(e.getMessage(), push.getSQL());

            try
            {
                // The reflectively built exception of the same class is thrown directly. The catch
                // clauses below only handle reflection failures, such as a class without a
                // (String, String) constructor, and those fall through to the plain SQLException
                // with the same message and state.
                throw e.getClass().getConstructor(String.class, String.class).newInstance(newMsg, e.getSQLState());
            }
            catch (IllegalArgumentException ex)
            {
                // nothing found
            }
            catch (SecurityException ex)
            {
                // nothing found
            }
            catch (InstantiationException ex)
            {
                // nothing found
            }
            catch (IllegalAccessException ex)
            {
                // nothing found: constructor should be public anyways
            }
            catch (InvocationTargetException ex)
            {
                // nothing found
            }
            catch (NoSuchMethodException ex)
            {
                // nothing found
            }

            // generic exception implemented by JDBC
            // make sure the detailed message is not lost
            throw new SQLException(newMsg, e.getSQLState());
        }

        // rethrow unknown proprietary exceptions
        throw e;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void addBatch(String sql) throws SQLException
    {
        // addBatch(sql) might be called many times; the preprocessed HTTP pushes are saved
        // in order to be closed at the very end of the batch

        HttpPushTool push = preparePush(sql);
        // A null push means no rewriting, so the SQL is batched as given.
        if (push == null)
        {
            super.addBatch(sql);
        }
        else
        {
            httpPushes.add(push);
            // Only the rewritten SQL enters the batch; the push object waits in httpPushes until
            // the batch ends.
            super.addBatch(push.getSQL());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void clearBatch()
    {
        try
        {
            super.clearBatch();
        }
        finally
        {
            // Runs even if clearing the batch throws, and because finishPush only logs
            // IOExceptions, every push in the list gets its turn.
            for (int i = 0; i < httpPushes.size(); i++)
            {
                finishPush((HttpPushTool) httpPushes.get(i));
            }
            // Emptying the list stops a later executeBatch or clearBatch from closing these pushes
            // again.
            httpPushes.clear();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized int[] executeBatch() throws SQLException
    {
        try
        {
            return super.executeBatch();
        }
        finally
        {
            // Runs whether the batch succeeds or throws; the update counts or the batch's own
            // exception still reach the caller because finishPush does not rethrow.
            for (int i = 0; i < httpPushes.size(); i++)
            {
                finishPush((HttpPushTool) httpPushes.get(i));
            }
            httpPushes.clear();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException
    {
        log("execute(" + sql + "," + autoGeneratedKeys + ")");
        // Any value other than NO_GENERATED_KEYS is refused before a push is prepared, so no push
        // is left open.
        if (autoGeneratedKeys != Statement.NO_GENERATED_KEYS)
        {
            throw new NotImplemented(debug, "execute(String sql,RETURN_GENERATED_KEYS)");
        }

        HttpPushTool push = preparePush(sql);
        if (push == null)
        {
            return super.execute(sql);
        }

        try
        {
            return super.execute(push.getSQL());
        }
        catch (SQLException e)
        {
            // convertPushSQLException always throws, so this rethrow is never reached; it only
            // gives the catch block a definite exit.
            convertPushSQLException(e, push);
            throw e;
        }
        finally
        {
            // Also runs after the converted exception is thrown; finishPush only logs its own
            // failures, so the caller sees the statement's exception.
            finishPush(push);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException
    {
        log("execute(" + sql + ",columnIndexes[])");
        // A null or empty array counts as no request and is accepted.
        if (columnIndexes != null && columnIndexes.length > 0)
        {
            throw new NotImplemented(debug, "execute(String sql,int[] columnIndexes)");
        }

        HttpPushTool push = preparePush(sql);
        if (push == null)
        {
            return super.execute(sql);
        }

        try
        {
            return super.execute(push.getSQL());
        }
        catch (SQLException e)
        {
            convertPushSQLException(e, push);
            throw e;
        }
        finally
        {
            finishPush(push);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException
    {
        log("execute(" + sql + ",columnNames[])");
        if (columnNames != null && columnNames.length > 0)
        {
            throw new NotImplemented(debug, "execute(String sql,String[] columnNames)");
        }

        HttpPushTool push = preparePush(sql);
        if (push == null)
        {
            return super.execute(sql);
        }

        try
        {
            return super.execute(push.getSQL());
        }
        catch (SQLException e)
        {
            convertPushSQLException(e, push);
            throw e;
        }
        finally
        {
            finishPush(push);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized boolean execute(String sql) throws SQLException
    {
        HttpPushTool push = preparePush(sql);
        if (push == null)
        {
            return super.execute(sql);
        }

        try
        {
            return super.execute(push.getSQL());
        }
        catch (SQLException e)
        {
            convertPushSQLException(e, push);
            throw e;
        }
        finally
        {
            finishPush(push);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
    {
        log("executeUpdate(" + sql + "," + autoGeneratedKeys + ")");
        if (autoGeneratedKeys != Statement.NO_GENERATED_KEYS)
        {
            throw new NotImplemented(debug, "executeUpdate(String sql,RETURN_GENERATED_KEYS)");
        }

        HttpPushTool push = preparePush(sql);
        if (push == null)
        {
            return super.executeUpdate(sql);
        }

        try
        {
            return super.executeUpdate(push.getSQL());
        }
        catch (SQLException e)
        {
            convertPushSQLException(e, push);
            throw e;
        }
        finally
        {
            finishPush(push);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException
    {
        // The array is concatenated as a reference, so the log shows its identity rather than its
        // values.
        log("executeUpdate(" + sql + "," + columnIndexes + ")");
        if (columnIndexes != null && columnIndexes.length > 0)
        {
            throw new NotImplemented(debug, "executeUpdate(String sql,int columnIndexes[])");
        }

        HttpPushTool push = preparePush(sql);
        if (push == null)
        {
            return super.executeUpdate(sql);
        }

        try
        {
            return super.executeUpdate(push.getSQL());
        }
        catch (SQLException e)
        {
            convertPushSQLException(e, push);
            throw e;
        }
        finally
        {
            finishPush(push);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException
    {
        // As above, the log shows the array reference, not the column names.
        log("executeUpdate(" + sql + "," + columnNames + ")");
        if (columnNames != null && columnNames.length > 0)
        {
            throw new NotImplemented(debug, "executeUpdate(String sql,String columnNames[])");
        }

        HttpPushTool push = preparePush(sql);
        if (push == null)
        {
            return super.executeUpdate(sql);
        }

        try
        {
            return super.executeUpdate(push.getSQL());
        }
        catch (SQLException e)
        {
            convertPushSQLException(e, push);
            throw e;
        }
        finally
        {
            finishPush(push);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int executeUpdate(String sql) throws SQLException
    {
        HttpPushTool push = preparePush(sql);
        if (push == null)
        {
            return super.executeUpdate(sql);
        }

        try
        {
            return super.executeUpdate(push.getSQL());
        }
        catch (SQLException e)
        {
            convertPushSQLException(e, push);
            throw e;
        }
        finally
        {
            finishPush(push);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getMoreResults(int current) throws SQLException
    {
        if (debug != null)
        {
            debug.log("getMoreResults("+current+")");
        }

        // CLOSE_CURRENT_RESULT closes only the result at current_result, and only when that index
        // is inside results and holds an EXAResultSet. KEEP_CURRENT_RESULT or any other value
        // closes nothing before advancing.
        if (current == Statement.CLOSE_CURRENT_RESULT)
        {
            if (current_result >= 0 && current_result < results.length)
            {
                if (results[current_result] instanceof EXAResultSet)
                {
                    ((EXAResultSet) results[current_result]).close();
                }
            }
        }
        else if (current == Statement.CLOSE_ALL_RESULTS)
        {
            // all result sets are already closed when (current_result >= results.length) but who
            // cares
            closeResultSets(results);
        }
        // The no-argument getMoreResults then advances to the next result.
        return getMoreResults();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSQLTypeName(int sqlType)
    {
        // BOOLEAN and DATALINK are named here; every other type code is named by the parent class.
        if (sqlType == Types.BOOLEAN)
        {
            return "BOOLEAN";
        }
        else if (sqlType == Types.DATALINK)
        {
            return "DATALINK";
        }
        return super.getSQLTypeName(sqlType);
    }
}
