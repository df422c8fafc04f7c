/*
 * Stores one column's description and the values of all its rows, for results read from the server
 * and for prepared-statement parameters. Subclasses hold the typed values and override only the
 * getters and setters they support; every other accessor throws the SQLState 07006 conversion
 * error. read_from builds the subclass that matches a type code in the stream, and write_to writes
 * a description in the same layout, so the two must change together. NULL is tracked per row in
 * validMask, separately from the stored value.
 */
package com.fenrovik.jdbc;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * One column of a result or of a prepared statement's parameters: its description and the values
 * of all rows. A row whose validMask entry is false is SQL NULL. Getters and setters that a
 * subclass does not override fail with a conversion error.
 */
public abstract class Column
{
    /**
     * Shared start size for validMask and for a prepared statement's batch capacity, which that
     * statement's addBatch doubles from this value.
     */
    static int initialBatchCapacity = 16;

    String name;
    /**
     * An entry of true means the row holds a value; false, the array default, means SQL NULL, so a
     * fresh column reads as all NULL.
     */
    boolean[] validMask;

    Column()
    {
        validMask = new boolean[initialBatchCapacity];
    }

    /**
     * This constructor leaves validMask null; only the no-argument constructor allocates it.
     */
    Column(String name)
    {
        this.name = name;
    }

    abstract String getClassName() throws SQLException;
    abstract int getEXAType();
    abstract int getDisplaySize(EXAConnection connection) throws SQLException;
    abstract Object getObject(int row) throws SQLException;
    abstract int getPrecision() throws SQLException;
    abstract int getScale() throws SQLException;
    abstract int getType() throws SQLException;
    abstract String getTypeName() throws SQLException;
    abstract void resize(int size);
    abstract void value_from_jdbc(EXAInputStream in, int row) throws SQLException, IOException;
    abstract void value_to_jdbc(EXAOutputStream out, int row) throws SQLException, IOException;

    boolean isNull(int row)
    {
        return !validMask[row];
    }

    /**
     * Only the flag is cleared; the value stored for the row is left in place.
     */
    void setNull(int row)
    {
        validMask[row] = false;
    }

    /**
     * Builds the error instead of throwing it, so each default accessor can throw it with its own
     * method name, e.g. "BoolColumn::getDate: " followed by the translated text, with SQLState
     * 07006.
     */
    private SQLException conversion(String method)
    {
        return new SQLException(getClass().getSimpleName() + "::" + method + ": "
                + Translator.Conversion_not_supported(), "07006");
    }

    String getString(int row) throws SQLException { throw conversion("getString"); }
    boolean getBoolean(int row) throws SQLException { throw conversion("getBoolean"); }
    byte getByte(int row) throws SQLException { throw conversion("getByte"); }
    short getShort(int row) throws SQLException { throw conversion("getShort"); }
    int getInt(int row) throws SQLException { throw conversion("getInt"); }
    long getLong(int row) throws SQLException { throw conversion("getLong"); }
    float getFloat(int row) throws SQLException { throw conversion("getFloat"); }
    double getDouble(int row) throws SQLException { throw conversion("getDouble"); }
    BigDecimal getBigDecimal(int row) throws SQLException { throw conversion("getBigDecimal"); }
    Date getDate(int row) throws SQLException { throw conversion("getDate"); }
    Time getTime(int row) throws SQLException { throw conversion("getTime"); }
    Timestamp getTimestamp(int row) throws SQLException { throw conversion("getTimestamp"); }

    void setString(int row, String value) throws SQLException { throw conversion("setString"); }
    void setBoolean(int row, boolean value) throws SQLException { throw conversion("setBoolean"); }
    void setByte(int row, byte value) throws SQLException { throw conversion("setByte"); }
    void setShort(int row, short value) throws SQLException { throw conversion("setShort"); }
    void setInt(int row, int value) throws SQLException { throw conversion("setInt"); }
    void setLong(int row, long value) throws SQLException { throw conversion("setLong"); }
    void setFloat(int row, float value) throws SQLException { throw conversion("setFloat"); }
    void setDouble(int row, double value) throws SQLException { throw conversion("setDouble"); }
    void setBigDecimal(int row, BigDecimal value) throws SQLException { throw conversion("setBigDecimal"); }
    void setDate(int row, Date value) throws SQLException { throw conversion("setDate"); }
    void setTime(int row, Time value) throws SQLException { throw conversion("setTime"); }
    void setTimestamp(int row, Timestamp value) throws SQLException { throw conversion("setTimestamp"); }
    void setObject(int row, Object value) throws SQLException { throw conversion("setObject"); }

    /**
     * Sets the value rounded to the given scale.
     */
    void setBigDecimal(int row, int scale, BigDecimal value) throws SQLException
    {
        // HALF_UP rounds a dropped digit of 5 away from zero: at scale 2, 2.345 gives 2.35, -2.345
        // gives -2.35 and 2.344 gives 2.34. A larger scale only adds zeros.
        setBigDecimal(row, value.setScale(scale, RoundingMode.HALF_UP));
    }

    /**
     * Reads a column description: its name, its type code as getEXAType gives it, then what the
     * class's from_jdbc_type reads. A type code that no class knows gives a DummyColumn.
     */
    static Column read_from(EXAInputStream in, EXAConnection connection) throws IOException
    {
        // The name comes first in the stream, before the type code.
        String name = in.readString();
        Column column;
        switch (in.readInt())
        {
            case 8: column = DoubleColumn.from_jdbc_type(in); break;
            case 9: column = BoolColumn.from_jdbc_type(in); break;
            // Codes 10 and 11 both give a CharColumn, which also needs the connection; the other
            // classes read only from the stream.
            case 10: case 11: column = CharColumn.from_jdbc_type(in, connection); break;
            case 21: column = TimestampColumn.from_jdbc_type(in); break;
            case 62: column = DecimalColumn.from_jdbc_type(in); break;
            case 63: column = SmallDecimalColumn.from_jdbc_type(in); break;
            case 64: column = BigDecimalColumn.from_jdbc_type(in); break;
            // An unknown code reads no further fields and yields a DummyColumn, which the prepared
            // statement's setObject can replace with a typed column.
            default: column = new DummyColumn();
        }
        column.name = name;
        return column;
    }

    /**
     * Writes the description that read_from reads.
     */
    void write_to(EXAOutputStream out) throws IOException, SQLException
    {
        int type = getEXAType();
        // A null name is written as an empty string.
        out.writeString(name == null ? "" : name);
        out.writeInt(type);
        // Codes from 62 up, the decimal codes read_from knows, add precision and then scale. Codes
        // other than these and 10 or 11 send only the name and type.
        if (type >= 62)
        {
            out.writeInt(getPrecision());
            out.writeInt(getScale());
        }
        else if (type == 10 || type == 11)
        {
            // Writes 0 for code 10 and 1 for code 11, then the precision and the octet length;
            // only CharColumn provides the octet length, hence the cast.
            out.writeByte(type - 10);
            out.writeInt(getPrecision());
            out.writeInt(((CharColumn) this).getOctetLength());
        }
    }
}
