/*
 * Answers JDBC result-set metadata queries from an array of columns given at construction. Each
 * per-column query maps its 1-based index to an array slot through column() and reads the answer
 * from that Column. Catalog, schema, table, nullability, flag, wrapper and unwrap queries all
 * throw NotImplemented, passing the debug log and the method's name.
 */
package com.fenrovik.jdbc;

import java.sql.SQLException;

/**
 * Describes a result's columns through the columns' own metadata members.
 */
class EXAResultSetMetaData implements java.sql.ResultSetMetaData
{
    /**
     * Kept as passed in; its length is the column count, and its order fixes each column's index.
     */
    private final Column[] columns;
    private final EXAConnection connection;
    private final DebugLog debug;

    EXAResultSetMetaData(Column[] columns, EXAConnection connection, DebugLog debug)
    {
        this.columns = columns;
        this.connection = connection;
        this.debug = debug;
    }

    /**
     * JDBC counts from 1: with three columns, index 1 gives columns[0] and index 3 gives
     * columns[2], while 0 or 4 throw with SQLSTATE 07009.
     */
    private Column column(int column) throws SQLException
    {
        if (column < 1 || column > columns.length)
            throw new SQLException("Invalid column index " + column, "07009");
        return columns[column - 1];
    }

    public int getColumnCount() throws SQLException { return columns.length; }
    public String getColumnName(int column) throws SQLException { return column(column).name; }
    /**
     * The label is always the column's name, so it matches getColumnName.
     */
    public String getColumnLabel(int column) throws SQLException { return column(column).name; }
    public int getColumnType(int column) throws SQLException { return column(column).getType(); }
    public String getColumnTypeName(int column) throws SQLException { return column(column).getTypeName(); }
    public String getColumnClassName(int column) throws SQLException { return column(column).getClassName(); }
    public int getPrecision(int column) throws SQLException { return column(column).getPrecision(); }
    public int getScale(int column) throws SQLException { return column(column).getScale(); }
    /**
     * The only query that hands the connection to the Column.
     */
    public int getColumnDisplaySize(int column) throws SQLException { return column(column).getDisplaySize(connection); }

    /**
     * These throw before column() runs, so even an out-of-range index gets NotImplemented rather
     * than 07009.
     */
    public String getCatalogName(int column) throws SQLException { throw new NotImplemented(debug, "getCatalogName"); }
    public String getSchemaName(int column) throws SQLException { throw new NotImplemented(debug, "getSchemaName"); }
    public String getTableName(int column) throws SQLException { throw new NotImplemented(debug, "getTableName"); }
    public boolean isAutoIncrement(int column) throws SQLException { throw new NotImplemented(debug, "isAutoIncrement"); }
    public boolean isCaseSensitive(int column) throws SQLException { throw new NotImplemented(debug, "isCaseSensitive"); }
    public boolean isCurrency(int column) throws SQLException { throw new NotImplemented(debug, "isCurrency"); }
    public boolean isDefinitelyWritable(int column) throws SQLException { throw new NotImplemented(debug, "isDefinitelyWritable"); }
    public int isNullable(int column) throws SQLException { throw new NotImplemented(debug, "isNullable"); }
    public boolean isReadOnly(int column) throws SQLException { throw new NotImplemented(debug, "isReadOnly"); }
    public boolean isSearchable(int column) throws SQLException { throw new NotImplemented(debug, "isSearchable"); }
    public boolean isSigned(int column) throws SQLException { throw new NotImplemented(debug, "isSigned"); }
    public boolean isWrapperFor(Class<?> type) throws SQLException { throw new NotImplemented(debug, "isWrapperFor"); }
    public boolean isWritable(int column) throws SQLException { throw new NotImplemented(debug, "isWritable"); }
    public <T> T unwrap(Class<T> type) throws SQLException { throw new NotImplemented(debug, "unwrap"); }
}
