/*
 * Implements a statement prepared on the server, with its parameters stored column by column. The
 * constructor sends the SQL and keeps the server's statement handle and one Column per parameter.
 * Each setter writes into row `rows` of the column it addresses, so that row index is state shared
 * by all setters. addBatch moves to the next row and grows every column together; execute sends
 * only the current row; executeBatch sends rows 0 to rows-1 in one message and starts again at row
 * 0. close frees the handle on the server before the base class closes its results.
 */
package com.fenrovik.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

/**
 * A statement prepared on the server. The server describes its parameters as columns; the values
 * go through the columns' own setters, one row of each column per parameter set of the batch.
 */
public abstract class AbstractEXAPreparedStatement extends AbstractEXAStatement implements java.sql.PreparedStatement
{
    /**
     * Server-side identifier of the statement; every execute message and the close message send
     * it.
     */
    private final int handle;
    /**
     * One Column per parameter, in parameter order, as the server described them. setObject may
     * replace an entry whose type the server left unknown.
     */
    private final Column[] parameters;
    private int rows; // parameter sets added to the batch; the current one is row `rows`
    /**
     * Number of rows every parameter column is sized for. It starts equal to the size Column's
     * constructor gives validMask, and addBatch doubles it in step with the columns.
     */
    private int capacity = Column.initialBatchCapacity;

    public AbstractEXAPreparedStatement(String sql, EXAConnection con) throws SQLException
    {
        super(con);
        log("prepareStatement(" + sql + ")");
        send(CMD_CREATE_PREPARED, out -> out.writeString(sql));
        // send stores the server's answer in tmpEXAResults; the first result carries the new
        // handle and the parameter descriptions.
        handle = tmpEXAResults[0].handle;
        parameters = tmpEXAResults[0].parameters;
    }

    private Column parameter(int parameterIndex) throws SQLException
    {
        // Parameter indexes are 1-based, as in JDBC. An index of 0, or one past the parameter
        // count, fails with SQLState 07009 instead of an array index error.
        if (parameterIndex < 1 || parameterIndex > parameters.length)
            throw new SQLException("Invalid parameter index " + parameterIndex, "07009");
        return parameters[parameterIndex - 1];
    }

    /**
     * A column of the given SQL type that can carry a NULL; a type that cannot be sent throws.
     */
    public Object createNull(int targetType) throws SQLException
    {
        switch (targetType)
        {
            case Types.BIT:
                return new BoolColumn();
            // Every integer and exact numeric type maps to the same decimal column with precision
            // 36 and scale 0, so a NULL INTEGER and a NULL NUMERIC are sent alike.
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
            case Types.DECIMAL: case Types.NUMERIC:
                return new BigDecimalColumn(36, 0);
            case Types.FLOAT: case Types.REAL: case Types.DOUBLE:
                return new DoubleColumn();
            case Types.CHAR:
                return new CharColumn();
            case Types.VARCHAR:
                return new VarCharColumn(0, 0);
            // DATE and TIMESTAMP both use the timestamp column.
            case Types.DATE: case Types.TIMESTAMP:
                return new TimestampColumn();
        }
        // getSQLTypeName gives null for a code that JDBCType does not know, so the message then
        // names the type as null.
        throw new NotImplemented(debug, "NULL of type " + getSQLTypeName(targetType));
    }

    /**
     * A NULL goes through createNull; a parameter whose type the server left unknown takes that
     * column's type.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException
    {
        if (x == null)
        {
            // The typed column is built even when it is not used below, so an unsupported
            // targetSqlType fails here for every parameter, not only for untyped ones.
            Column column = (Column) createNull(targetSqlType);
            // Only a DummyColumn, which read_from creates for an unknown type code, is replaced. A
            // column the server typed keeps its type and just gets a NULL in the current row.
            if (parameter(parameterIndex) instanceof DummyColumn)
            {
                column.name = parameters[parameterIndex - 1].name;
                // The replacement is sized to the current capacity so it has as many rows as the
                // other parameter columns.
                column.resize(capacity);
                parameters[parameterIndex - 1] = column;
            }
            // The parameter is looked up again here so that the NULL lands in the replacement
            // column when one was installed.
            parameter(parameterIndex).setNull(rows);
        }
        else if (targetSqlType == Types.BIT && x instanceof Number)
            parameter(parameterIndex).setBoolean(rows, ((Number) x).intValue() != 0);
        else
            setObject(parameterIndex, x);
    }

    /**
     * Forwards to setObject so a NULL of any supported type takes the same untyped-parameter path.
     */
    public void setNull(int parameterIndex, int sqlType) throws SQLException
    {
        setObject(parameterIndex, null, sqlType);
    }

    /**
     * Picks the column's setter by the value's class.
     */
    public void setObject(int parameterIndex, Object x) throws SQLException
    {
        // The first matching class wins. A value of any other class goes to the column's own
        // setObject, which in Column itself fails with SQLState 07006 unless the subclass
        // overrides it. A null here only clears the current row; unlike the three-argument form,
        // it never replaces the column.
        if (x == null) parameter(parameterIndex).setNull(rows);
        else if (x instanceof String) setString(parameterIndex, (String) x);
        else if (x instanceof Integer) setInt(parameterIndex, ((Integer) x).intValue());
        else if (x instanceof Long) setLong(parameterIndex, ((Long) x).longValue());
        else if (x instanceof Short) setShort(parameterIndex, ((Short) x).shortValue());
        else if (x instanceof Byte) setByte(parameterIndex, ((Byte) x).byteValue());
        else if (x instanceof Double) setDouble(parameterIndex, ((Double) x).doubleValue());
        else if (x instanceof Float) setFloat(parameterIndex, ((Float) x).floatValue());
        else if (x instanceof BigDecimal) setBigDecimal(parameterIndex, (BigDecimal) x);
        else if (x instanceof Boolean) setBoolean(parameterIndex, ((Boolean) x).booleanValue());
        else if (x instanceof Timestamp) setTimestamp(parameterIndex, (Timestamp) x);
        else if (x instanceof Date) setDate(parameterIndex, (Date) x);
        else if (x instanceof Time) setTime(parameterIndex, (Time) x);
        else parameter(parameterIndex).setObject(rows, x);
    }

    /**
     * Each setter writes into row `rows`, the parameter set being built. The column's class
     * decides whether the value converts, and an unsupported pairing throws Column's conversion
     * error.
     */
    public void setBoolean(int parameterIndex, boolean x) throws SQLException { parameter(parameterIndex).setBoolean(rows, x); }
    public void setByte(int parameterIndex, byte x) throws SQLException { parameter(parameterIndex).setByte(rows, x); }
    public void setShort(int parameterIndex, short x) throws SQLException { parameter(parameterIndex).setShort(rows, x); }
    public void setInt(int parameterIndex, int x) throws SQLException { parameter(parameterIndex).setInt(rows, x); }
    public void setLong(int parameterIndex, long x) throws SQLException { parameter(parameterIndex).setLong(rows, x); }
    public void setFloat(int parameterIndex, float x) throws SQLException { parameter(parameterIndex).setFloat(rows, x); }
    public void setDouble(int parameterIndex, double x) throws SQLException { parameter(parameterIndex).setDouble(rows, x); }
    /**
     * The object-typed setters turn null into SQL NULL instead of passing it to the column.
     */
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException { if (x == null) parameter(parameterIndex).setNull(rows); else parameter(parameterIndex).setBigDecimal(rows, x); }
    public void setString(int parameterIndex, String x) throws SQLException { if (x == null) parameter(parameterIndex).setNull(rows); else parameter(parameterIndex).setString(rows, x); }
    public void setDate(int parameterIndex, Date x) throws SQLException { if (x == null) parameter(parameterIndex).setNull(rows); else parameter(parameterIndex).setDate(rows, x); }
    public void setTime(int parameterIndex, Time x) throws SQLException { if (x == null) parameter(parameterIndex).setNull(rows); else parameter(parameterIndex).setTime(rows, x); }
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException { if (x == null) parameter(parameterIndex).setNull(rows); else parameter(parameterIndex).setTimestamp(rows, x); }

    /**
     * Only the current row is cleared; parameter sets already added to the batch keep their
     * values.
     */
    public void clearParameters() throws SQLException
    {
        for (int i = 0; i < parameters.length; i++)
            parameters[i].setNull(rows);
    }

    /**
     * Sends count parameter sets from row first on: the handle, the parameters' descriptions and
     * then each parameter's values.
     */
    private void executeRows(int first, int count) throws SQLException
    {
        log("execute prepared statement " + handle + ", " + count + " parameter set(s)");
        send(CMD_EXECUTE_PREPARED, out ->
        {
            // The layout is the handle, the parameter count and the row count, then every
            // description, then the values grouped by parameter rather than by row. With two
            // parameters and three rows, the values go p1 r0, p1 r1, p1 r2, p2 r0, p2 r1, p2 r2.
            out.writeInt(handle);
            out.writeInt(parameters.length);
            out.writeInt(count);
            for (int i = 0; i < parameters.length; i++)
                parameters[i].write_to(out);
            for (int i = 0; i < parameters.length; i++)
            {
                for (int r = first; r < first + count; r++)
                    parameters[i].value_to_jdbc(out, r);
            }
        });
    }

    public boolean execute() throws SQLException
    {
        // Sends only the current row `rows`. Rows already added with addBatch are neither sent nor
        // discarded, and `rows` does not change.
        executeRows(rows, 1);
        // send has already replaced results and reset current_result to 0, so when this is true,
        // getResultSet returns that first result.
        return results.length > 0 && results[0] instanceof ResultSet;
    }

    public ResultSet executeQuery() throws SQLException
    {
        // A statement that gives an update count fails with SQLState 02000 only after it has run
        // on the server.
        if (!execute())
            throw new NoResultException("The statement gave no result set", "02000");
        return getResultSet();
    }

    public int executeUpdate() throws SQLException
    {
        // The statement runs even when it returns a result set, and only then fails; that result
        // set stays in results until the next send or close.
        if (execute())
            throw new SQLException("The statement gave a result set");
        return getUpdateCount();
    }

    /**
     * Keeps the current parameters as a row of the batch; the columns grow as needed.
     */
    public void addBatch() throws SQLException
    {
        // The current row becomes a batch row, and the next index becomes current. Growth happens
        // when `rows` reaches capacity because that index must exist for the next setters: with
        // capacity 16, the 16th addBatch makes rows 16, so capacity becomes 32 and every column is
        // resized to 32 rows.
        rows++;
        if (rows == capacity)
        {
            capacity *= 2;
            for (int i = 0; i < parameters.length; i++)
                parameters[i].resize(capacity);
        }
    }

    public int[] executeBatch() throws SQLException
    {
        int count = rows;
        // The counter is reset before sending, so the batch is dropped even if executeRows throws.
        // The old values stay in the columns until later setters overwrite them.
        rows = 0;
        // An empty batch returns an empty array without a round trip to the server.
        if (count == 0)
            return new int[0];
        executeRows(0, count);
        // Gives one count per result the server returned; a result that is a result set counts as
        // SUCCESS_NO_INFO.
        return updateCounts();
    }

    public void clearBatch()
    {
        // Only the counter is reset. capacity keeps its grown size, and old values are overwritten
        // as new parameter sets are built.
        rows = 0;
    }

    /**
     * Frees the statement on the server.
     */
    public void close() throws SQLException
    {
        // A second close sends nothing.
        if (isClosed())
            return;
        // The handle is freed first, while the statement can still send; super.close then closes
        // the result sets and marks the statement closed.
        send(CMD_CLOSE_PREPARED, out -> out.writeInt(handle));
        super.close();
    }

    /**
     * Every method from here to the end throws NotImplemented with its own name. Among them are
     * the Calendar forms of setDate, setTime and setTimestamp and all the stream and LOB setters.
     */
    public ResultSetMetaData getMetaData() throws SQLException { throw new NotImplemented(debug, "getMetaData"); }
    public boolean isWrapperFor(Class<?> type) throws SQLException { throw new NotImplemented(debug, "isWrapperFor"); }
    public void setArray(int parameterIndex, Array x) throws SQLException { throw new NotImplemented(debug, "setArray"); }
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException { throw new NotImplemented(debug, "setAsciiStream"); }
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException { throw new NotImplemented(debug, "setAsciiStream"); }
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException { throw new NotImplemented(debug, "setAsciiStream"); }
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException { throw new NotImplemented(debug, "setBinaryStream"); }
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException { throw new NotImplemented(debug, "setBinaryStream"); }
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException { throw new NotImplemented(debug, "setBinaryStream"); }
    public void setBlob(int parameterIndex, Blob x) throws SQLException { throw new NotImplemented(debug, "setBlob"); }
    public void setBlob(int parameterIndex, InputStream x) throws SQLException { throw new NotImplemented(debug, "setBlob"); }
    public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException { throw new NotImplemented(debug, "setBlob"); }
    public void setBytes(int parameterIndex, byte[] x) throws SQLException { throw new NotImplemented(debug, "setBytes"); }
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException { throw new NotImplemented(debug, "setCharacterStream"); }
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException { throw new NotImplemented(debug, "setCharacterStream"); }
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException { throw new NotImplemented(debug, "setCharacterStream"); }
    public void setClob(int parameterIndex, Clob x) throws SQLException { throw new NotImplemented(debug, "setClob"); }
    public void setClob(int parameterIndex, Reader reader) throws SQLException { throw new NotImplemented(debug, "setClob"); }
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException { throw new NotImplemented(debug, "setClob"); }
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException { throw new NotImplemented(debug, "setDate"); }
    public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException { throw new NotImplemented(debug, "setNCharacterStream"); }
    public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException { throw new NotImplemented(debug, "setNCharacterStream"); }
    public void setNClob(int parameterIndex, Reader reader) throws SQLException { throw new NotImplemented(debug, "setNClob"); }
    public void setNClob(int parameterIndex, NClob x) throws SQLException { throw new NotImplemented(debug, "setNClob"); }
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException { throw new NotImplemented(debug, "setNClob"); }
    public void setNString(int parameterIndex, String x) throws SQLException { throw new NotImplemented(debug, "setNString"); }
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException { throw new NotImplemented(debug, "setNull"); }
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException { throw new NotImplemented(debug, "setObject"); }
    public void setRef(int parameterIndex, Ref x) throws SQLException { throw new NotImplemented(debug, "setRef"); }
    public void setRowId(int parameterIndex, RowId x) throws SQLException { throw new NotImplemented(debug, "setRowId"); }
    public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException { throw new NotImplemented(debug, "setSQLXML"); }
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException { throw new NotImplemented(debug, "setTime"); }
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException { throw new NotImplemented(debug, "setTimestamp"); }
    public void setURL(int parameterIndex, URL x) throws SQLException { throw new NotImplemented(debug, "setURL"); }
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException { throw new NotImplemented(debug, "setUnicodeStream"); }
    public <T> T unwrap(Class<T> type) throws SQLException { throw new NotImplemented(debug, "unwrap"); }
}
