/*
 * Holds a complete result in memory as an array of columns, filled either from an answer stream or
 * from an array passed in, and walks it forward with a row index. Every getter goes through value,
 * which checks the closed flag, the current row and the column index, records wasNull and returns
 * the column or null; the getter then asks that column to convert the row's value. Label getters
 * resolve the label to an index first. Scrolling, updating, streams and most other JDBC methods
 * throw NotImplemented.
 */
package com.fenrovik.jdbc;

import java.io.IOException;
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
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * A whole result: its columns hold the values of every row. Reading a NULL gives null, 0 or false
 * and sets wasNull.
 */
public class EXAResultSet implements java.sql.ResultSet
{
    /**
     * Passed on to NotImplemented and to the metadata object.
     */
    final DebugLog debug;
    /**
     * Null for the empty result and the ones built locally; handed to the metadata as is.
     */
    private final EXAConnection connection;
    /**
     * One entry per column; each column holds all rows, so the row index selects within every
     * column.
     */
    private Column[] columns;
    /**
     * In the stream constructor every column is resized to this count before any value is read.
     */
    private int rowCount;
    /**
     * Zero-based current row: -1 before the first next, rowCount after the last.
     */
    private int row = -1;
    /**
     * Set by each successful value call; false before any read.
     */
    private boolean wasNull;
    /**
     * Set only by close; value and next refuse to work once it is set.
     */
    private boolean closed;

    /**
     * An empty result.
     */
    public EXAResultSet(DebugLog log)
    {
        debug = log;
        connection = null;
        // No columns and rowCount 0, so next returns false at once and any getter then fails with
        // "No current row".
        columns = new Column[0];
    }

    /**
     * Reads the column count, the row count, the column descriptions and then each column's
     * values.
     */
    public EXAResultSet(EXAInputStream result, EXAConnection parent, DebugLog log) throws SQLException
    {
        debug = log;
        connection = parent;
        try
        {
            // Layout: column count, row count, all column descriptions, then the values column by
            // column; with 2 columns and 3 rows the values come as c1r0, c1r1, c1r2, c2r0, c2r1,
            // c2r2.
            columns = new Column[result.readInt()];
            rowCount = result.readInt();
            for (int c = 0; c < columns.length; c++)
            {
                columns[c] = Column.read_from(result, parent);
                // Resized before any value is read, so value_from_jdbc can write rows 0 to
                // rowCount - 1.
                columns[c].resize(rowCount);
            }
            // All descriptions must be read before the first value, since the values follow the
            // last description on the stream.
            for (int c = 0; c < columns.length; c++)
            {
                for (int r = 0; r < rowCount; r++)
                    columns[c].value_from_jdbc(result, r);
            }
        }
        catch (IOException e)
        {
            // Any read failure, a truncated answer included, becomes ProtocolException.
            throw new ProtocolException(e.toString());
        }
    }

    /**
     * One column named title whose rows are the given numbers; a null entry is NULL.
     */
    public EXAResultSet(String title, BigDecimal[] n, DebugLog log)
    {
        // Starts from the empty result, so connection stays null.
        this(log);
        // The scale is the largest among non-null entries and never below 0: {1.5, 2.125, null}
        // gives scale 3 and a NULL third row.
        int scale = 0;
        for (int i = 0; i < n.length; i++)
        {
            if (n[i] != null && n[i].scale() > scale)
                scale = n[i].scale();
        }
        // The precision is fixed at 36 whatever the numbers hold.
        Column column = new BigDecimalColumn(title, 36, scale, n);
        // The mask is replaced after construction, so a null entry reads as NULL whatever the
        // column constructor set.
        column.validMask = new boolean[n.length];
        for (int i = 0; i < n.length; i++)
            column.validMask[i] = n[i] != null;
        columns = new Column[] { column };
        // An empty array gives a result with one column and no rows.
        rowCount = n.length;
    }

    /**
     * One CHAR column named title whose rows are the given strings.
     */
    public EXAResultSet(String title, String[] str, DebugLog log)
    {
        this(log);
        // Every row is marked present here, whatever the array holds.
        Column column = new CharColumn(title, str);
        column.validMask = new boolean[str.length];
        java.util.Arrays.fill(column.validMask, true);
        columns = new Column[] { column };
        rowCount = str.length;
    }

    /**
     * The column of the current row's value, or null when the value is NULL.
     */
    private Column value(int columnIndex) throws SQLException
    {
        // The checks run in this order, so a closed result reports that before any problem with
        // the position or the index.
        if (closed)
            throw new SQLException("The result set is closed");
        // Reached before the first next, after the last row and on an empty result, with SQLSTATE
        // 24000.
        if (row < 0 || row >= rowCount)
            throw new SQLException("No current row", "24000");
        // Indexes are 1-based, as JDBC counts them: index 0 gives SQLSTATE 07009.
        if (columnIndex < 1 || columnIndex > columns.length)
            throw new SQLException("Invalid column index " + columnIndex, "07009");
        Column column = columns[columnIndex - 1];
        // wasNull changes only after all checks pass, so a failed call keeps the earlier value.
        wasNull = column.isNull(row);
        // Returning null lets each getter choose its own result for NULL.
        return wasNull ? null : column;
    }

    public boolean next() throws SQLException
    {
        // On a closed result next throws rather than returning false.
        if (closed)
            throw new SQLException("The result set is closed");
        // row stops at rowCount, so calls after the end keep returning false without running on:
        // with 2 rows the calls give true, true, false, false.
        if (row < rowCount)
            row++;
        return row < rowCount;
    }

    public boolean wasNull() throws SQLException
    {
        // Reports the last successful read only; next does not reset it.
        return wasNull;
    }

    /**
     * Finds a column by its name in any letter case.
     */
    public int findColumn(String columnLabel) throws SQLException
    {
        // Linear search: with duplicate names the first column wins, "id" matches a column named
        // "ID", and a null label throws NullPointerException.
        for (int i = 0; i < columns.length; i++)
        {
            if (columnLabel.equalsIgnoreCase(columns[i].name))
                return i + 1;
        }
        // The closed flag is not checked here, so the lookup still works on a closed result.
        throw new SQLException("Column not found: " + columnLabel, "42S22");
    }

    public ResultSetMetaData getMetaData() throws SQLException
    {
        // A new metadata object on each call, built on the same columns array.
        return new EXAResultSetMetaData(columns, connection, debug);
    }

    public void close() throws SQLException
    {
        // Only a flag: the columns stay in memory and nothing is sent to the server.
        closed = true;
    }

    public boolean isClosed() throws SQLException
    {
        return closed;
    }

    /**
     * Each getter calls value first, so its checks and wasNull apply; conversion and its errors
     * come from the column. A DecimalColumn answers with BigDecimal.toString, so unscaled 1 at
     * scale 10 reads as "1E-10".
     */
    public String getString(int columnIndex) throws SQLException { Column c = value(columnIndex); return c == null ? null : c.getString(row); }
    /**
     * NULL reads as false, and the && then skips the column call.
     */
    public boolean getBoolean(int columnIndex) throws SQLException { Column c = value(columnIndex); return c != null && c.getBoolean(row); }
    /**
     * NULL gives 0 for every numeric getter here, float and double included.
     */
    public byte getByte(int columnIndex) throws SQLException { Column c = value(columnIndex); return c == null ? 0 : c.getByte(row); }
    public short getShort(int columnIndex) throws SQLException { Column c = value(columnIndex); return c == null ? 0 : c.getShort(row); }
    /**
     * Narrowing and its range errors belong to the column, e.g. a DecimalColumn refuses values
     * beyond the int range with SQLSTATE 22003; this method adds only the NULL rule.
     */
    public int getInt(int columnIndex) throws SQLException { Column c = value(columnIndex); return c == null ? 0 : c.getInt(row); }
    public long getLong(int columnIndex) throws SQLException { Column c = value(columnIndex); return c == null ? 0 : c.getLong(row); }
    public float getFloat(int columnIndex) throws SQLException { Column c = value(columnIndex); return c == null ? 0 : c.getFloat(row); }
    public double getDouble(int columnIndex) throws SQLException { Column c = value(columnIndex); return c == null ? 0 : c.getDouble(row); }
    /**
     * Getters returning objects give null for NULL.
     */
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException { Column c = value(columnIndex); return c == null ? null : c.getBigDecimal(row); }
    public Date getDate(int columnIndex) throws SQLException { Column c = value(columnIndex); return c == null ? null : c.getDate(row); }
    public Time getTime(int columnIndex) throws SQLException { Column c = value(columnIndex); return c == null ? null : c.getTime(row); }
    public Timestamp getTimestamp(int columnIndex) throws SQLException { Column c = value(columnIndex); return c == null ? null : c.getTimestamp(row); }
    /**
     * For a DecimalColumn the object is the BigDecimal from getBigDecimal.
     */
    public Object getObject(int columnIndex) throws SQLException { Column c = value(columnIndex); return c == null ? null : c.getObject(row); }

    /**
     * The label is resolved first: on a closed result an unknown label reports "Column not found",
     * while a known one reports the closed state.
     */
    public String getString(String columnLabel) throws SQLException { return getString(findColumn(columnLabel)); }
    public boolean getBoolean(String columnLabel) throws SQLException { return getBoolean(findColumn(columnLabel)); }
    public byte getByte(String columnLabel) throws SQLException { return getByte(findColumn(columnLabel)); }
    public short getShort(String columnLabel) throws SQLException { return getShort(findColumn(columnLabel)); }
    public int getInt(String columnLabel) throws SQLException { return getInt(findColumn(columnLabel)); }
    public long getLong(String columnLabel) throws SQLException { return getLong(findColumn(columnLabel)); }
    public float getFloat(String columnLabel) throws SQLException { return getFloat(findColumn(columnLabel)); }
    public double getDouble(String columnLabel) throws SQLException { return getDouble(findColumn(columnLabel)); }
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException { return getBigDecimal(findColumn(columnLabel)); }
    public Date getDate(String columnLabel) throws SQLException { return getDate(findColumn(columnLabel)); }
    public Time getTime(String columnLabel) throws SQLException { return getTime(findColumn(columnLabel)); }
    public Timestamp getTimestamp(String columnLabel) throws SQLException { return getTimestamp(findColumn(columnLabel)); }
    public Object getObject(String columnLabel) throws SQLException { return getObject(findColumn(columnLabel)); }

    /**
     * From here to the end every method throws NotImplemented with the debug log and its own name;
     * the result moves only forward, through next.
     */
    public boolean absolute(int row) throws SQLException { throw new NotImplemented(debug, "absolute"); }
    public void afterLast() throws SQLException { throw new NotImplemented(debug, "afterLast"); }
    public void beforeFirst() throws SQLException { throw new NotImplemented(debug, "beforeFirst"); }
    public void cancelRowUpdates() throws SQLException { throw new NotImplemented(debug, "cancelRowUpdates"); }
    /**
     * This result keeps no warnings of its own, so clearWarnings and getWarnings both throw,
     * unlike those of the connection.
     */
    public void clearWarnings() throws SQLException { throw new NotImplemented(debug, "clearWarnings"); }
    public void deleteRow() throws SQLException { throw new NotImplemented(debug, "deleteRow"); }
    public boolean first() throws SQLException { throw new NotImplemented(debug, "first"); }
    /**
     * Array, stream, LOB, byte, reference, row id, URL and XML reads all throw; only the typed
     * getters above read values.
     */
    public Array getArray(int columnIndex) throws SQLException { throw new NotImplemented(debug, "getArray"); }
    public Array getArray(String columnLabel) throws SQLException { throw new NotImplemented(debug, "getArray"); }
    public InputStream getAsciiStream(String columnLabel) throws SQLException { throw new NotImplemented(debug, "getAsciiStream"); }
    public InputStream getAsciiStream(int columnIndex) throws SQLException { throw new NotImplemented(debug, "getAsciiStream"); }
    /**
     * The scaled getBigDecimal forms throw; the one-argument form above works.
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException { throw new NotImplemented(debug, "getBigDecimal"); }
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { throw new NotImplemented(debug, "getBigDecimal"); }
    public InputStream getBinaryStream(String columnLabel) throws SQLException { throw new NotImplemented(debug, "getBinaryStream"); }
    public InputStream getBinaryStream(int columnIndex) throws SQLException { throw new NotImplemented(debug, "getBinaryStream"); }
    public Blob getBlob(String columnLabel) throws SQLException { throw new NotImplemented(debug, "getBlob"); }
    public Blob getBlob(int columnIndex) throws SQLException { throw new NotImplemented(debug, "getBlob"); }
    public byte[] getBytes(String columnLabel) throws SQLException { throw new NotImplemented(debug, "getBytes"); }
    public byte[] getBytes(int columnIndex) throws SQLException { throw new NotImplemented(debug, "getBytes"); }
    public Reader getCharacterStream(int columnIndex) throws SQLException { throw new NotImplemented(debug, "getCharacterStream"); }
    public Reader getCharacterStream(String columnLabel) throws SQLException { throw new NotImplemented(debug, "getCharacterStream"); }
    public Clob getClob(int columnIndex) throws SQLException { throw new NotImplemented(debug, "getClob"); }
    public Clob getClob(String columnLabel) throws SQLException { throw new NotImplemented(debug, "getClob"); }
    public int getConcurrency() throws SQLException { throw new NotImplemented(debug, "getConcurrency"); }
    public String getCursorName() throws SQLException { throw new NotImplemented(debug, "getCursorName"); }
    /**
     * The Calendar forms of getDate, getTime and getTimestamp throw; the forms without a Calendar
     * work.
     */
    public Date getDate(String columnLabel, Calendar cal) throws SQLException { throw new NotImplemented(debug, "getDate"); }
    public Date getDate(int columnIndex, Calendar cal) throws SQLException { throw new NotImplemented(debug, "getDate"); }
    /**
     * Fetch direction and size cannot be read, although the whole result is already in memory.
     */
    public int getFetchDirection() throws SQLException { throw new NotImplemented(debug, "getFetchDirection"); }
    public int getFetchSize() throws SQLException { throw new NotImplemented(debug, "getFetchSize"); }
    public int getHoldability() throws SQLException { throw new NotImplemented(debug, "getHoldability"); }
    public Reader getNCharacterStream(int columnIndex) throws SQLException { throw new NotImplemented(debug, "getNCharacterStream"); }
    public Reader getNCharacterStream(String columnLabel) throws SQLException { throw new NotImplemented(debug, "getNCharacterStream"); }
    public NClob getNClob(int columnIndex) throws SQLException { throw new NotImplemented(debug, "getNClob"); }
    public NClob getNClob(String columnLabel) throws SQLException { throw new NotImplemented(debug, "getNClob"); }
    /**
     * getNString throws even though getString reads the same text.
     */
    public String getNString(String columnLabel) throws SQLException { throw new NotImplemented(debug, "getNString"); }
    public String getNString(int columnIndex) throws SQLException { throw new NotImplemented(debug, "getNString"); }
    /**
     * getObject with a type map or a target class throws; plain getObject returns the column's own
     * object.
     */
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException { throw new NotImplemented(debug, "getObject"); }
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { throw new NotImplemented(debug, "getObject"); }
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException { throw new NotImplemented(debug, "getObject"); }
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { throw new NotImplemented(debug, "getObject"); }
    public Ref getRef(String columnLabel) throws SQLException { throw new NotImplemented(debug, "getRef"); }
    public Ref getRef(int columnIndex) throws SQLException { throw new NotImplemented(debug, "getRef"); }
    /**
     * The current row index is not exposed; a caller must count next calls instead.
     */
    public int getRow() throws SQLException { throw new NotImplemented(debug, "getRow"); }
    public RowId getRowId(String columnLabel) throws SQLException { throw new NotImplemented(debug, "getRowId"); }
    public RowId getRowId(int columnIndex) throws SQLException { throw new NotImplemented(debug, "getRowId"); }
    public SQLXML getSQLXML(String columnLabel) throws SQLException { throw new NotImplemented(debug, "getSQLXML"); }
    public SQLXML getSQLXML(int columnIndex) throws SQLException { throw new NotImplemented(debug, "getSQLXML"); }
    /**
     * The result holds no link back to a statement to return.
     */
    public Statement getStatement() throws SQLException { throw new NotImplemented(debug, "getStatement"); }
    public Time getTime(String columnLabel, Calendar cal) throws SQLException { throw new NotImplemented(debug, "getTime"); }
    public Time getTime(int columnIndex, Calendar cal) throws SQLException { throw new NotImplemented(debug, "getTime"); }
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { throw new NotImplemented(debug, "getTimestamp"); }
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException { throw new NotImplemented(debug, "getTimestamp"); }
    /**
     * getType and getConcurrency throw, so callers cannot ask how this result may be moved or
     * changed.
     */
    public int getType() throws SQLException { throw new NotImplemented(debug, "getType"); }
    public URL getURL(int columnIndex) throws SQLException { throw new NotImplemented(debug, "getURL"); }
    public URL getURL(String columnLabel) throws SQLException { throw new NotImplemented(debug, "getURL"); }
    public InputStream getUnicodeStream(int columnIndex) throws SQLException { throw new NotImplemented(debug, "getUnicodeStream"); }
    public InputStream getUnicodeStream(String columnLabel) throws SQLException { throw new NotImplemented(debug, "getUnicodeStream"); }
    public SQLWarning getWarnings() throws SQLException { throw new NotImplemented(debug, "getWarnings"); }
    public void insertRow() throws SQLException { throw new NotImplemented(debug, "insertRow"); }
    /**
     * Position queries throw; the return value of next is the only sign of the end.
     */
    public boolean isAfterLast() throws SQLException { throw new NotImplemented(debug, "isAfterLast"); }
    public boolean isBeforeFirst() throws SQLException { throw new NotImplemented(debug, "isBeforeFirst"); }
    public boolean isFirst() throws SQLException { throw new NotImplemented(debug, "isFirst"); }
    public boolean isLast() throws SQLException { throw new NotImplemented(debug, "isLast"); }
    /**
     * isWrapperFor and unwrap both throw, so no other interface can be reached through this
     * object.
     */
    public boolean isWrapperFor(Class<?> type) throws SQLException { throw new NotImplemented(debug, "isWrapperFor"); }
    public boolean last() throws SQLException { throw new NotImplemented(debug, "last"); }
    public void moveToCurrentRow() throws SQLException { throw new NotImplemented(debug, "moveToCurrentRow"); }
    public void moveToInsertRow() throws SQLException { throw new NotImplemented(debug, "moveToInsertRow"); }
    /**
     * previous, like first, last, absolute and relative, throws; a result can be read only once,
     * front to back.
     */
    public boolean previous() throws SQLException { throw new NotImplemented(debug, "previous"); }
    public void refreshRow() throws SQLException { throw new NotImplemented(debug, "refreshRow"); }
    public boolean relative(int rows) throws SQLException { throw new NotImplemented(debug, "relative"); }
    /**
     * The row state queries throw, since no row is ever inserted, changed or deleted here.
     */
    public boolean rowDeleted() throws SQLException { throw new NotImplemented(debug, "rowDeleted"); }
    public boolean rowInserted() throws SQLException { throw new NotImplemented(debug, "rowInserted"); }
    public boolean rowUpdated() throws SQLException { throw new NotImplemented(debug, "rowUpdated"); }
    /**
     * Fetch hints throw as well, even when they would change nothing.
     */
    public void setFetchDirection(int direction) throws SQLException { throw new NotImplemented(debug, "setFetchDirection"); }
    public void setFetchSize(int rows) throws SQLException { throw new NotImplemented(debug, "setFetchSize"); }
    public <T> T unwrap(Class<T> type) throws SQLException { throw new NotImplemented(debug, "unwrap"); }
    /**
     * Every update method throws: values change only through the constructors and value_from_jdbc.
     */
    public void updateArray(int columnIndex, Array x) throws SQLException { throw new NotImplemented(debug, "updateArray"); }
    public void updateArray(String columnLabel, Array x) throws SQLException { throw new NotImplemented(debug, "updateArray"); }
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw new NotImplemented(debug, "updateAsciiStream"); }
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throw new NotImplemented(debug, "updateAsciiStream"); }
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { throw new NotImplemented(debug, "updateAsciiStream"); }
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { throw new NotImplemented(debug, "updateAsciiStream"); }
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { throw new NotImplemented(debug, "updateAsciiStream"); }
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { throw new NotImplemented(debug, "updateAsciiStream"); }
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { throw new NotImplemented(debug, "updateBigDecimal"); }
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { throw new NotImplemented(debug, "updateBigDecimal"); }
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throw new NotImplemented(debug, "updateBinaryStream"); }
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw new NotImplemented(debug, "updateBinaryStream"); }
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { throw new NotImplemented(debug, "updateBinaryStream"); }
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { throw new NotImplemented(debug, "updateBinaryStream"); }
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { throw new NotImplemented(debug, "updateBinaryStream"); }
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { throw new NotImplemented(debug, "updateBinaryStream"); }
    public void updateBlob(String columnLabel, InputStream x) throws SQLException { throw new NotImplemented(debug, "updateBlob"); }
    public void updateBlob(int columnIndex, InputStream x) throws SQLException { throw new NotImplemented(debug, "updateBlob"); }
    public void updateBlob(String columnLabel, Blob x) throws SQLException { throw new NotImplemented(debug, "updateBlob"); }
    public void updateBlob(int columnIndex, Blob x) throws SQLException { throw new NotImplemented(debug, "updateBlob"); }
    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException { throw new NotImplemented(debug, "updateBlob"); }
    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException { throw new NotImplemented(debug, "updateBlob"); }
    public void updateBoolean(int columnIndex, boolean x) throws SQLException { throw new NotImplemented(debug, "updateBoolean"); }
    public void updateBoolean(String columnLabel, boolean x) throws SQLException { throw new NotImplemented(debug, "updateBoolean"); }
    public void updateByte(int columnIndex, byte x) throws SQLException { throw new NotImplemented(debug, "updateByte"); }
    public void updateByte(String columnLabel, byte x) throws SQLException { throw new NotImplemented(debug, "updateByte"); }
    public void updateBytes(int columnIndex, byte[] x) throws SQLException { throw new NotImplemented(debug, "updateBytes"); }
    public void updateBytes(String columnLabel, byte[] x) throws SQLException { throw new NotImplemented(debug, "updateBytes"); }
    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException { throw new NotImplemented(debug, "updateCharacterStream"); }
    public void updateCharacterStream(int columnIndex, Reader reader) throws SQLException { throw new NotImplemented(debug, "updateCharacterStream"); }
    public void updateCharacterStream(int columnIndex, Reader reader, long length) throws SQLException { throw new NotImplemented(debug, "updateCharacterStream"); }
    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throw new NotImplemented(debug, "updateCharacterStream"); }
    public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException { throw new NotImplemented(debug, "updateCharacterStream"); }
    public void updateCharacterStream(int columnIndex, Reader reader, int length) throws SQLException { throw new NotImplemented(debug, "updateCharacterStream"); }
    public void updateClob(String columnLabel, Clob x) throws SQLException { throw new NotImplemented(debug, "updateClob"); }
    public void updateClob(int columnIndex, Clob x) throws SQLException { throw new NotImplemented(debug, "updateClob"); }
    public void updateClob(int columnIndex, Reader reader) throws SQLException { throw new NotImplemented(debug, "updateClob"); }
    public void updateClob(String columnLabel, Reader reader) throws SQLException { throw new NotImplemented(debug, "updateClob"); }
    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException { throw new NotImplemented(debug, "updateClob"); }
    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException { throw new NotImplemented(debug, "updateClob"); }
    public void updateDate(String columnLabel, Date x) throws SQLException { throw new NotImplemented(debug, "updateDate"); }
    public void updateDate(int columnIndex, Date x) throws SQLException { throw new NotImplemented(debug, "updateDate"); }
    public void updateDouble(int columnIndex, double x) throws SQLException { throw new NotImplemented(debug, "updateDouble"); }
    public void updateDouble(String columnLabel, double x) throws SQLException { throw new NotImplemented(debug, "updateDouble"); }
    public void updateFloat(int columnIndex, float x) throws SQLException { throw new NotImplemented(debug, "updateFloat"); }
    public void updateFloat(String columnLabel, float x) throws SQLException { throw new NotImplemented(debug, "updateFloat"); }
    public void updateInt(int columnIndex, int x) throws SQLException { throw new NotImplemented(debug, "updateInt"); }
    public void updateInt(String columnLabel, int x) throws SQLException { throw new NotImplemented(debug, "updateInt"); }
    public void updateLong(String columnLabel, long x) throws SQLException { throw new NotImplemented(debug, "updateLong"); }
    public void updateLong(int columnIndex, long x) throws SQLException { throw new NotImplemented(debug, "updateLong"); }
    public void updateNCharacterStream(int columnIndex, Reader reader) throws SQLException { throw new NotImplemented(debug, "updateNCharacterStream"); }
    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException { throw new NotImplemented(debug, "updateNCharacterStream"); }
    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throw new NotImplemented(debug, "updateNCharacterStream"); }
    public void updateNCharacterStream(int columnIndex, Reader reader, long length) throws SQLException { throw new NotImplemented(debug, "updateNCharacterStream"); }
    public void updateNClob(String columnLabel, Reader reader) throws SQLException { throw new NotImplemented(debug, "updateNClob"); }
    public void updateNClob(int columnIndex, Reader reader) throws SQLException { throw new NotImplemented(debug, "updateNClob"); }
    public void updateNClob(int columnIndex, NClob x) throws SQLException { throw new NotImplemented(debug, "updateNClob"); }
    public void updateNClob(String columnLabel, NClob x) throws SQLException { throw new NotImplemented(debug, "updateNClob"); }
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException { throw new NotImplemented(debug, "updateNClob"); }
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException { throw new NotImplemented(debug, "updateNClob"); }
    public void updateNString(String columnLabel, String x) throws SQLException { throw new NotImplemented(debug, "updateNString"); }
    public void updateNString(int columnIndex, String x) throws SQLException { throw new NotImplemented(debug, "updateNString"); }
    /**
     * Setting NULL throws too; only validMask, set in the constructors or from the stream, marks a
     * value as NULL.
     */
    public void updateNull(int columnIndex) throws SQLException { throw new NotImplemented(debug, "updateNull"); }
    public void updateNull(String columnLabel) throws SQLException { throw new NotImplemented(debug, "updateNull"); }
    public void updateObject(int columnIndex, Object x) throws SQLException { throw new NotImplemented(debug, "updateObject"); }
    public void updateObject(String columnLabel, Object x) throws SQLException { throw new NotImplemented(debug, "updateObject"); }
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { throw new NotImplemented(debug, "updateObject"); }
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { throw new NotImplemented(debug, "updateObject"); }
    public void updateRef(int columnIndex, Ref x) throws SQLException { throw new NotImplemented(debug, "updateRef"); }
    public void updateRef(String columnLabel, Ref x) throws SQLException { throw new NotImplemented(debug, "updateRef"); }
    /**
     * updateRow throws, like insertRow, deleteRow and refreshRow, so no change ever goes back to
     * the server.
     */
    public void updateRow() throws SQLException { throw new NotImplemented(debug, "updateRow"); }
    public void updateRowId(int columnIndex, RowId x) throws SQLException { throw new NotImplemented(debug, "updateRowId"); }
    public void updateRowId(String columnLabel, RowId x) throws SQLException { throw new NotImplemented(debug, "updateRowId"); }
    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException { throw new NotImplemented(debug, "updateSQLXML"); }
    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException { throw new NotImplemented(debug, "updateSQLXML"); }
    public void updateShort(int columnIndex, short x) throws SQLException { throw new NotImplemented(debug, "updateShort"); }
    public void updateShort(String columnLabel, short x) throws SQLException { throw new NotImplemented(debug, "updateShort"); }
    public void updateString(String columnLabel, String x) throws SQLException { throw new NotImplemented(debug, "updateString"); }
    public void updateString(int columnIndex, String x) throws SQLException { throw new NotImplemented(debug, "updateString"); }
    public void updateTime(int columnIndex, Time x) throws SQLException { throw new NotImplemented(debug, "updateTime"); }
    public void updateTime(String columnLabel, Time x) throws SQLException { throw new NotImplemented(debug, "updateTime"); }
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { throw new NotImplemented(debug, "updateTimestamp"); }
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { throw new NotImplemented(debug, "updateTimestamp"); }
}
