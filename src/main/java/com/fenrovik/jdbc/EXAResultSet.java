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
    final DebugLog debug;
    private final EXAConnection connection;
    private Column[] columns;
    private int rowCount;
    private int row = -1;
    private boolean wasNull;
    private boolean closed;

    /**
     * An empty result.
     */
    public EXAResultSet(DebugLog log)
    {
        debug = log;
        connection = null;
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
            columns = new Column[result.readInt()];
            rowCount = result.readInt();
            for (int c = 0; c < columns.length; c++)
            {
                columns[c] = Column.read_from(result, parent);
                columns[c].resize(rowCount);
            }
            for (int c = 0; c < columns.length; c++)
            {
                for (int r = 0; r < rowCount; r++)
                    columns[c].value_from_jdbc(result, r);
            }
        }
        catch (IOException e)
        {
            throw new ProtocolException(e.toString());
        }
    }

    /**
     * One column named title whose rows are the given numbers; a null entry is NULL.
     */
    public EXAResultSet(String title, BigDecimal[] n, DebugLog log)
    {
        this(log);
        int scale = 0;
        for (int i = 0; i < n.length; i++)
        {
            if (n[i] != null && n[i].scale() > scale)
                scale = n[i].scale();
        }
        Column column = new BigDecimalColumn(title, 36, scale, n);
        column.validMask = new boolean[n.length];
        for (int i = 0; i < n.length; i++)
            column.validMask[i] = n[i] != null;
        columns = new Column[] { column };
        rowCount = n.length;
    }

    /**
     * One CHAR column named title whose rows are the given strings.
     */
    public EXAResultSet(String title, String[] str, DebugLog log)
    {
        this(log);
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
        if (closed)
            throw new SQLException("The result set is closed");
        if (row < 0 || row >= rowCount)
            throw new SQLException("No current row", "24000");
        if (columnIndex < 1 || columnIndex > columns.length)
            throw new SQLException("Invalid column index " + columnIndex, "07009");
        Column column = columns[columnIndex - 1];
        wasNull = column.isNull(row);
        return wasNull ? null : column;
    }

    public boolean next() throws SQLException
    {
        if (closed)
            throw new SQLException("The result set is closed");
        if (row < rowCount)
            row++;
        return row < rowCount;
    }

    public boolean wasNull() throws SQLException
    {
        return wasNull;
    }

    /**
     * Finds a column by its name in any letter case.
     */
    public int findColumn(String columnLabel) throws SQLException
    {
        for (int i = 0; i < columns.length; i++)
        {
            if (columnLabel.equalsIgnoreCase(columns[i].name))
                return i + 1;
        }
        throw new SQLException("Column not found: " + columnLabel, "42S22");
    }

    public ResultSetMetaData getMetaData() throws SQLException
    {
        return new EXAResultSetMetaData(columns, connection, debug);
    }

    public void close() throws SQLException
    {
        closed = true;
    }

    public boolean isClosed() throws SQLException
    {
        return closed;
    }

    public String getString(int columnIndex) throws SQLException { Column c = value(columnIndex); return c == null ? null : c.getString(row); }
    public boolean getBoolean(int columnIndex) throws SQLException { Column c = value(columnIndex); return c != null && c.getBoolean(row); }
    public byte getByte(int columnIndex) throws SQLException { Column c = value(columnIndex); return c == null ? 0 : c.getByte(row); }
    public short getShort(int columnIndex) throws SQLException { Column c = value(columnIndex); return c == null ? 0 : c.getShort(row); }
    public int getInt(int columnIndex) throws SQLException { Column c = value(columnIndex); return c == null ? 0 : c.getInt(row); }
    public long getLong(int columnIndex) throws SQLException { Column c = value(columnIndex); return c == null ? 0 : c.getLong(row); }
    public float getFloat(int columnIndex) throws SQLException { Column c = value(columnIndex); return c == null ? 0 : c.getFloat(row); }
    public double getDouble(int columnIndex) throws SQLException { Column c = value(columnIndex); return c == null ? 0 : c.getDouble(row); }
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException { Column c = value(columnIndex); return c == null ? null : c.getBigDecimal(row); }
    public Date getDate(int columnIndex) throws SQLException { Column c = value(columnIndex); return c == null ? null : c.getDate(row); }
    public Time getTime(int columnIndex) throws SQLException { Column c = value(columnIndex); return c == null ? null : c.getTime(row); }
    public Timestamp getTimestamp(int columnIndex) throws SQLException { Column c = value(columnIndex); return c == null ? null : c.getTimestamp(row); }
    public Object getObject(int columnIndex) throws SQLException { Column c = value(columnIndex); return c == null ? null : c.getObject(row); }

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

    public boolean absolute(int i) throws SQLException { throw new NotImplemented(debug, "absolute"); }
    public void afterLast() throws SQLException { throw new NotImplemented(debug, "afterLast"); }
    public void beforeFirst() throws SQLException { throw new NotImplemented(debug, "beforeFirst"); }
    public void cancelRowUpdates() throws SQLException { throw new NotImplemented(debug, "cancelRowUpdates"); }
    public void clearWarnings() throws SQLException { throw new NotImplemented(debug, "clearWarnings"); }
    public void deleteRow() throws SQLException { throw new NotImplemented(debug, "deleteRow"); }
    public boolean first() throws SQLException { throw new NotImplemented(debug, "first"); }
    public Array getArray(int i) throws SQLException { throw new NotImplemented(debug, "getArray"); }
    public Array getArray(String string) throws SQLException { throw new NotImplemented(debug, "getArray"); }
    public InputStream getAsciiStream(String string) throws SQLException { throw new NotImplemented(debug, "getAsciiStream"); }
    public InputStream getAsciiStream(int i) throws SQLException { throw new NotImplemented(debug, "getAsciiStream"); }
    public BigDecimal getBigDecimal(int i, int j) throws SQLException { throw new NotImplemented(debug, "getBigDecimal"); }
    public BigDecimal getBigDecimal(String string, int j) throws SQLException { throw new NotImplemented(debug, "getBigDecimal"); }
    public InputStream getBinaryStream(String string) throws SQLException { throw new NotImplemented(debug, "getBinaryStream"); }
    public InputStream getBinaryStream(int i) throws SQLException { throw new NotImplemented(debug, "getBinaryStream"); }
    public Blob getBlob(String string) throws SQLException { throw new NotImplemented(debug, "getBlob"); }
    public Blob getBlob(int i) throws SQLException { throw new NotImplemented(debug, "getBlob"); }
    public byte[] getBytes(String string) throws SQLException { throw new NotImplemented(debug, "getBytes"); }
    public byte[] getBytes(int i) throws SQLException { throw new NotImplemented(debug, "getBytes"); }
    public Reader getCharacterStream(int i) throws SQLException { throw new NotImplemented(debug, "getCharacterStream"); }
    public Reader getCharacterStream(String string) throws SQLException { throw new NotImplemented(debug, "getCharacterStream"); }
    public Clob getClob(int i) throws SQLException { throw new NotImplemented(debug, "getClob"); }
    public Clob getClob(String string) throws SQLException { throw new NotImplemented(debug, "getClob"); }
    public int getConcurrency() throws SQLException { throw new NotImplemented(debug, "getConcurrency"); }
    public String getCursorName() throws SQLException { throw new NotImplemented(debug, "getCursorName"); }
    public Date getDate(String string, Calendar calendar1) throws SQLException { throw new NotImplemented(debug, "getDate"); }
    public Date getDate(int i, Calendar calendar1) throws SQLException { throw new NotImplemented(debug, "getDate"); }
    public int getFetchDirection() throws SQLException { throw new NotImplemented(debug, "getFetchDirection"); }
    public int getFetchSize() throws SQLException { throw new NotImplemented(debug, "getFetchSize"); }
    public int getHoldability() throws SQLException { throw new NotImplemented(debug, "getHoldability"); }
    public Reader getNCharacterStream(int i) throws SQLException { throw new NotImplemented(debug, "getNCharacterStream"); }
    public Reader getNCharacterStream(String string) throws SQLException { throw new NotImplemented(debug, "getNCharacterStream"); }
    public NClob getNClob(int i) throws SQLException { throw new NotImplemented(debug, "getNClob"); }
    public NClob getNClob(String string) throws SQLException { throw new NotImplemented(debug, "getNClob"); }
    public String getNString(String string) throws SQLException { throw new NotImplemented(debug, "getNString"); }
    public String getNString(int i) throws SQLException { throw new NotImplemented(debug, "getNString"); }
    public Object getObject(String string, Map<String, Class<?>> map1) throws SQLException { throw new NotImplemented(debug, "getObject"); }
    public <T> T getObject(String string, Class<T> type1) throws SQLException { throw new NotImplemented(debug, "getObject"); }
    public Object getObject(int i, Map<String, Class<?>> map1) throws SQLException { throw new NotImplemented(debug, "getObject"); }
    public <T> T getObject(int i, Class<T> type1) throws SQLException { throw new NotImplemented(debug, "getObject"); }
    public Ref getRef(String string) throws SQLException { throw new NotImplemented(debug, "getRef"); }
    public Ref getRef(int i) throws SQLException { throw new NotImplemented(debug, "getRef"); }
    public int getRow() throws SQLException { throw new NotImplemented(debug, "getRow"); }
    public RowId getRowId(String string) throws SQLException { throw new NotImplemented(debug, "getRowId"); }
    public RowId getRowId(int i) throws SQLException { throw new NotImplemented(debug, "getRowId"); }
    public SQLXML getSQLXML(String string) throws SQLException { throw new NotImplemented(debug, "getSQLXML"); }
    public SQLXML getSQLXML(int i) throws SQLException { throw new NotImplemented(debug, "getSQLXML"); }
    public Statement getStatement() throws SQLException { throw new NotImplemented(debug, "getStatement"); }
    public Time getTime(String string, Calendar calendar1) throws SQLException { throw new NotImplemented(debug, "getTime"); }
    public Time getTime(int i, Calendar calendar1) throws SQLException { throw new NotImplemented(debug, "getTime"); }
    public Timestamp getTimestamp(String string, Calendar calendar1) throws SQLException { throw new NotImplemented(debug, "getTimestamp"); }
    public Timestamp getTimestamp(int i, Calendar calendar1) throws SQLException { throw new NotImplemented(debug, "getTimestamp"); }
    public int getType() throws SQLException { throw new NotImplemented(debug, "getType"); }
    public URL getURL(int i) throws SQLException { throw new NotImplemented(debug, "getURL"); }
    public URL getURL(String string) throws SQLException { throw new NotImplemented(debug, "getURL"); }
    public InputStream getUnicodeStream(int i) throws SQLException { throw new NotImplemented(debug, "getUnicodeStream"); }
    public InputStream getUnicodeStream(String string) throws SQLException { throw new NotImplemented(debug, "getUnicodeStream"); }
    public SQLWarning getWarnings() throws SQLException { throw new NotImplemented(debug, "getWarnings"); }
    public void insertRow() throws SQLException { throw new NotImplemented(debug, "insertRow"); }
    public boolean isAfterLast() throws SQLException { throw new NotImplemented(debug, "isAfterLast"); }
    public boolean isBeforeFirst() throws SQLException { throw new NotImplemented(debug, "isBeforeFirst"); }
    public boolean isFirst() throws SQLException { throw new NotImplemented(debug, "isFirst"); }
    public boolean isLast() throws SQLException { throw new NotImplemented(debug, "isLast"); }
    public boolean isWrapperFor(Class<?> type) throws SQLException { throw new NotImplemented(debug, "isWrapperFor"); }
    public boolean last() throws SQLException { throw new NotImplemented(debug, "last"); }
    public void moveToCurrentRow() throws SQLException { throw new NotImplemented(debug, "moveToCurrentRow"); }
    public void moveToInsertRow() throws SQLException { throw new NotImplemented(debug, "moveToInsertRow"); }
    public boolean previous() throws SQLException { throw new NotImplemented(debug, "previous"); }
    public void refreshRow() throws SQLException { throw new NotImplemented(debug, "refreshRow"); }
    public boolean relative(int i) throws SQLException { throw new NotImplemented(debug, "relative"); }
    public boolean rowDeleted() throws SQLException { throw new NotImplemented(debug, "rowDeleted"); }
    public boolean rowInserted() throws SQLException { throw new NotImplemented(debug, "rowInserted"); }
    public boolean rowUpdated() throws SQLException { throw new NotImplemented(debug, "rowUpdated"); }
    public void setFetchDirection(int i) throws SQLException { throw new NotImplemented(debug, "setFetchDirection"); }
    public void setFetchSize(int i) throws SQLException { throw new NotImplemented(debug, "setFetchSize"); }
    public <T> T unwrap(Class<T> type) throws SQLException { throw new NotImplemented(debug, "unwrap"); }
    public void updateArray(int i, Array array1) throws SQLException { throw new NotImplemented(debug, "updateArray"); }
    public void updateArray(String string, Array array1) throws SQLException { throw new NotImplemented(debug, "updateArray"); }
    public void updateAsciiStream(int i, InputStream inputStream1) throws SQLException { throw new NotImplemented(debug, "updateAsciiStream"); }
    public void updateAsciiStream(String string, InputStream inputStream1) throws SQLException { throw new NotImplemented(debug, "updateAsciiStream"); }
    public void updateAsciiStream(String string, InputStream inputStream1, long k) throws SQLException { throw new NotImplemented(debug, "updateAsciiStream"); }
    public void updateAsciiStream(int i, InputStream inputStream1, int k) throws SQLException { throw new NotImplemented(debug, "updateAsciiStream"); }
    public void updateAsciiStream(int i, InputStream inputStream1, long k) throws SQLException { throw new NotImplemented(debug, "updateAsciiStream"); }
    public void updateAsciiStream(String string, InputStream inputStream1, int k) throws SQLException { throw new NotImplemented(debug, "updateAsciiStream"); }
    public void updateBigDecimal(String string, BigDecimal bigDecimal1) throws SQLException { throw new NotImplemented(debug, "updateBigDecimal"); }
    public void updateBigDecimal(int i, BigDecimal bigDecimal1) throws SQLException { throw new NotImplemented(debug, "updateBigDecimal"); }
    public void updateBinaryStream(String string, InputStream inputStream1) throws SQLException { throw new NotImplemented(debug, "updateBinaryStream"); }
    public void updateBinaryStream(int i, InputStream inputStream1) throws SQLException { throw new NotImplemented(debug, "updateBinaryStream"); }
    public void updateBinaryStream(int i, InputStream inputStream1, long k) throws SQLException { throw new NotImplemented(debug, "updateBinaryStream"); }
    public void updateBinaryStream(String string, InputStream inputStream1, int k) throws SQLException { throw new NotImplemented(debug, "updateBinaryStream"); }
    public void updateBinaryStream(int i, InputStream inputStream1, int k) throws SQLException { throw new NotImplemented(debug, "updateBinaryStream"); }
    public void updateBinaryStream(String string, InputStream inputStream1, long k) throws SQLException { throw new NotImplemented(debug, "updateBinaryStream"); }
    public void updateBlob(String string, InputStream inputStream1) throws SQLException { throw new NotImplemented(debug, "updateBlob"); }
    public void updateBlob(int i, InputStream inputStream1) throws SQLException { throw new NotImplemented(debug, "updateBlob"); }
    public void updateBlob(String string, Blob blob1) throws SQLException { throw new NotImplemented(debug, "updateBlob"); }
    public void updateBlob(int i, Blob blob1) throws SQLException { throw new NotImplemented(debug, "updateBlob"); }
    public void updateBlob(String string, InputStream inputStream1, long k) throws SQLException { throw new NotImplemented(debug, "updateBlob"); }
    public void updateBlob(int i, InputStream inputStream1, long k) throws SQLException { throw new NotImplemented(debug, "updateBlob"); }
    public void updateBoolean(int i, boolean j) throws SQLException { throw new NotImplemented(debug, "updateBoolean"); }
    public void updateBoolean(String string, boolean j) throws SQLException { throw new NotImplemented(debug, "updateBoolean"); }
    public void updateByte(int i, byte j) throws SQLException { throw new NotImplemented(debug, "updateByte"); }
    public void updateByte(String string, byte j) throws SQLException { throw new NotImplemented(debug, "updateByte"); }
    public void updateBytes(int i, byte[] bytes1) throws SQLException { throw new NotImplemented(debug, "updateBytes"); }
    public void updateBytes(String string, byte[] bytes1) throws SQLException { throw new NotImplemented(debug, "updateBytes"); }
    public void updateCharacterStream(String string, Reader reader1) throws SQLException { throw new NotImplemented(debug, "updateCharacterStream"); }
    public void updateCharacterStream(int i, Reader reader1) throws SQLException { throw new NotImplemented(debug, "updateCharacterStream"); }
    public void updateCharacterStream(int i, Reader reader1, long k) throws SQLException { throw new NotImplemented(debug, "updateCharacterStream"); }
    public void updateCharacterStream(String string, Reader reader1, long k) throws SQLException { throw new NotImplemented(debug, "updateCharacterStream"); }
    public void updateCharacterStream(String string, Reader reader1, int k) throws SQLException { throw new NotImplemented(debug, "updateCharacterStream"); }
    public void updateCharacterStream(int i, Reader reader1, int k) throws SQLException { throw new NotImplemented(debug, "updateCharacterStream"); }
    public void updateClob(String string, Clob clob1) throws SQLException { throw new NotImplemented(debug, "updateClob"); }
    public void updateClob(int i, Clob clob1) throws SQLException { throw new NotImplemented(debug, "updateClob"); }
    public void updateClob(int i, Reader reader1) throws SQLException { throw new NotImplemented(debug, "updateClob"); }
    public void updateClob(String string, Reader reader1) throws SQLException { throw new NotImplemented(debug, "updateClob"); }
    public void updateClob(int i, Reader reader1, long k) throws SQLException { throw new NotImplemented(debug, "updateClob"); }
    public void updateClob(String string, Reader reader1, long k) throws SQLException { throw new NotImplemented(debug, "updateClob"); }
    public void updateDate(String string, Date date1) throws SQLException { throw new NotImplemented(debug, "updateDate"); }
    public void updateDate(int i, Date date1) throws SQLException { throw new NotImplemented(debug, "updateDate"); }
    public void updateDouble(int i, double j) throws SQLException { throw new NotImplemented(debug, "updateDouble"); }
    public void updateDouble(String string, double j) throws SQLException { throw new NotImplemented(debug, "updateDouble"); }
    public void updateFloat(int i, float j) throws SQLException { throw new NotImplemented(debug, "updateFloat"); }
    public void updateFloat(String string, float j) throws SQLException { throw new NotImplemented(debug, "updateFloat"); }
    public void updateInt(int i, int j) throws SQLException { throw new NotImplemented(debug, "updateInt"); }
    public void updateInt(String string, int j) throws SQLException { throw new NotImplemented(debug, "updateInt"); }
    public void updateLong(String string, long j) throws SQLException { throw new NotImplemented(debug, "updateLong"); }
    public void updateLong(int i, long j) throws SQLException { throw new NotImplemented(debug, "updateLong"); }
    public void updateNCharacterStream(int i, Reader reader1) throws SQLException { throw new NotImplemented(debug, "updateNCharacterStream"); }
    public void updateNCharacterStream(String string, Reader reader1) throws SQLException { throw new NotImplemented(debug, "updateNCharacterStream"); }
    public void updateNCharacterStream(String string, Reader reader1, long k) throws SQLException { throw new NotImplemented(debug, "updateNCharacterStream"); }
    public void updateNCharacterStream(int i, Reader reader1, long k) throws SQLException { throw new NotImplemented(debug, "updateNCharacterStream"); }
    public void updateNClob(String string, Reader reader1) throws SQLException { throw new NotImplemented(debug, "updateNClob"); }
    public void updateNClob(int i, Reader reader1) throws SQLException { throw new NotImplemented(debug, "updateNClob"); }
    public void updateNClob(int i, NClob nClob1) throws SQLException { throw new NotImplemented(debug, "updateNClob"); }
    public void updateNClob(String string, NClob nClob1) throws SQLException { throw new NotImplemented(debug, "updateNClob"); }
    public void updateNClob(String string, Reader reader1, long k) throws SQLException { throw new NotImplemented(debug, "updateNClob"); }
    public void updateNClob(int i, Reader reader1, long k) throws SQLException { throw new NotImplemented(debug, "updateNClob"); }
    public void updateNString(String string, String string1) throws SQLException { throw new NotImplemented(debug, "updateNString"); }
    public void updateNString(int i, String string1) throws SQLException { throw new NotImplemented(debug, "updateNString"); }
    public void updateNull(int i) throws SQLException { throw new NotImplemented(debug, "updateNull"); }
    public void updateNull(String string) throws SQLException { throw new NotImplemented(debug, "updateNull"); }
    public void updateObject(int i, Object object1) throws SQLException { throw new NotImplemented(debug, "updateObject"); }
    public void updateObject(String string, Object object1) throws SQLException { throw new NotImplemented(debug, "updateObject"); }
    public void updateObject(String string, Object object1, int k) throws SQLException { throw new NotImplemented(debug, "updateObject"); }
    public void updateObject(int i, Object object1, int k) throws SQLException { throw new NotImplemented(debug, "updateObject"); }
    public void updateRef(int i, Ref ref1) throws SQLException { throw new NotImplemented(debug, "updateRef"); }
    public void updateRef(String string, Ref ref1) throws SQLException { throw new NotImplemented(debug, "updateRef"); }
    public void updateRow() throws SQLException { throw new NotImplemented(debug, "updateRow"); }
    public void updateRowId(int i, RowId rowId1) throws SQLException { throw new NotImplemented(debug, "updateRowId"); }
    public void updateRowId(String string, RowId rowId1) throws SQLException { throw new NotImplemented(debug, "updateRowId"); }
    public void updateSQLXML(String string, SQLXML sQLXML1) throws SQLException { throw new NotImplemented(debug, "updateSQLXML"); }
    public void updateSQLXML(int i, SQLXML sQLXML1) throws SQLException { throw new NotImplemented(debug, "updateSQLXML"); }
    public void updateShort(int i, short j) throws SQLException { throw new NotImplemented(debug, "updateShort"); }
    public void updateShort(String string, short j) throws SQLException { throw new NotImplemented(debug, "updateShort"); }
    public void updateString(String string, String string1) throws SQLException { throw new NotImplemented(debug, "updateString"); }
    public void updateString(int i, String string1) throws SQLException { throw new NotImplemented(debug, "updateString"); }
    public void updateTime(int i, Time time1) throws SQLException { throw new NotImplemented(debug, "updateTime"); }
    public void updateTime(String string, Time time1) throws SQLException { throw new NotImplemented(debug, "updateTime"); }
    public void updateTimestamp(String string, Timestamp timestamp1) throws SQLException { throw new NotImplemented(debug, "updateTimestamp"); }
    public void updateTimestamp(int i, Timestamp timestamp1) throws SQLException { throw new NotImplemented(debug, "updateTimestamp"); }
}
