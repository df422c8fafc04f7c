/*
 * Keeps a DECIMAL column as unscaled longs plus a per-row validity flag. Getters rebuild a
 * BigDecimal from the long and the scale and narrow it; setters round to the scale, check the
 * integer digits and store the unscaled long. Both wire methods move a row as a marker byte,
 * followed by the long only when the marker is 1.
 */
package com.fenrovik.jdbc;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;

/**
 * Decimal column of up to 18 digits. Values are kept unscaled in a long array and transferred as
 * long; the scale places the point.
 */
public class DecimalColumn extends Column
{
    /**
     * Unscaled values: with scale 2 the value 123.45 is stored as 12345.
     */
    protected long[] values;
    protected int precision;
    protected int scale;

    /**
     * Every row of the given array counts as non-null.
     */
    public DecimalColumn(String name, long[] values, int precision, int scale)
    {
        super(name);
        this.values = values;
        this.precision = precision;
        this.scale = scale;
        validMask = new boolean[values.length];
        java.util.Arrays.fill(validMask, true);
    }

    public DecimalColumn(int precision, int scale)
    {
        values = new long[initialBatchCapacity];
        this.precision = precision;
        this.scale = scale;
    }

    static Column from_jdbc_type(EXAInputStream in) throws IOException
    {
        int precision = in.readInt();
        int scale = in.readInt();
        return new DecimalColumn(precision, scale);
    }

    int getPrecision() { return precision; }
    int getScale() { return scale; }
    String getClassName() { return "java.math.BigDecimal"; }
    int getDisplaySize(EXAConnection con) { return precision + 2; }
    int getType() { return java.sql.Types.DECIMAL; }
    String getTypeName() { return "DECIMAL"; }
    int getEXAType() { return 62; }

    /**
     * Arrays.copyOf truncates or pads, and padded rows are false in validMask, so they read as
     * NULL until set.
     */
    void resize(int length)
    {
        values = java.util.Arrays.copyOf(values, length);
        validMask = java.util.Arrays.copyOf(validMask, length);
    }

    private void check(int row, String method) throws SQLException
    {
        if (!validMask[row])
            throw new SQLException(getClass().getSimpleName() + "::" + method + ": "
                    + Translator.Accessed_null_value());
    }

    /**
     * Throws a DataException when the value lies outside [min, max].
     */
    private long inRange(long value, long min, long max) throws SQLException
    {
        // Example: getInt on a stored 3000000000 at scale 0 fails here with SQLSTATE 22003.
        if (value < min || value > max)
            throw new DataException(Translator.numeric_value_out_of_range(), "003");
        return value;
    }

    Object getObject(int row) throws SQLException { return getBigDecimal(row); }

    BigDecimal getBigDecimal(int row) throws SQLException
    {
        check(row, "getBigDecimal");
        return BigDecimal.valueOf(values[row], scale);
    }

    /**
     * The fraction is dropped, e.g. 3.99 gives 3.
     */
    long getLong(int row) throws SQLException
    {
        check(row, "getLong");
        // With scale 0 the stored long is the value itself; otherwise BigDecimal.longValue
        // truncates toward zero, so -3.99 gives -3.
        return scale == 0 ? values[row] : getBigDecimal(row).longValue();
    }

    int getInt(int row) throws SQLException { return (int) inRange(getLong(row), Integer.MIN_VALUE, Integer.MAX_VALUE); }
    short getShort(int row) throws SQLException { return (short) inRange(getLong(row), Short.MIN_VALUE, Short.MAX_VALUE); }
    byte getByte(int row) throws SQLException { return (byte) inRange(getLong(row), Byte.MIN_VALUE, Byte.MAX_VALUE); }
    double getDouble(int row) throws SQLException { return getBigDecimal(row).doubleValue(); }
    float getFloat(int row) throws SQLException { return getBigDecimal(row).floatValue(); }
    String getString(int row) throws SQLException { return getBigDecimal(row).toString(); }

    /**
     * The value is rounded to the column's scale; one with more digits than the precision allows
     * fails with a DataException.
     */
    void setBigDecimal(int row, BigDecimal value) throws SQLException
    {
        // Trace with precision 5 and scale 2: 123.456 rounds to 123.46, whose 3 integer digits fit
        // the 3 allowed, so 12346 is stored; 1234.5 becomes 1234.50, with 4 integer digits, and is
        // refused. A null value fails here with NullPointerException.
        BigDecimal scaled = value.setScale(scale, RoundingMode.HALF_UP);
        if (scaled.precision() - scaled.scale() > precision - scale)
            throw new DataException(Translator.numeric_value_out_of_range(), "003");
        // The digit check keeps the total digits within the precision, so for precisions up to 18
        // the unscaled value fits in a long.
        values[row] = scaled.unscaledValue().longValue();
        validMask[row] = true;
    }

    /**
     * BigDecimal.valueOf gives scale 0, so setLong(7) into a column with scale 2 stores 700.
     */
    void setLong(int row, long value) throws SQLException { setBigDecimal(row, BigDecimal.valueOf(value)); }
    void setInt(int row, int value) throws SQLException { setLong(row, value); }
    void setShort(int row, short value) throws SQLException { setLong(row, value); }
    void setByte(int row, byte value) throws SQLException { setLong(row, value); }
    void setDouble(int row, double value) throws SQLException { setBigDecimal(row, BigDecimal.valueOf(value)); }
    /**
     * The float widens first: 0.1f becomes 0.10000000149011612, which rounds to 0.10 at scale 2.
     */
    void setFloat(int row, float value) throws SQLException { setDouble(row, value); }

    void setString(int row, String value) throws SQLException
    {
        try
        {
            // Surrounding blanks are trimmed, and exponent forms such as "1e3" parse as 1000; a
            // null string fails with NullPointerException.
            setBigDecimal(row, new BigDecimal(value.trim()));
        }
        catch (NumberFormatException e)
        {
            // Text that is not a number becomes SQLSTATE 22018; a number out of range keeps the
            // 22003 from setBigDecimal.
            throw new DataException(Translator.Conversion_not_supported(), "018");
        }
    }

    void value_from_jdbc(EXAInputStream in, int row) throws IOException
    {
        // nextIsNull consumes the marker byte, so the long is read only when the marker says a
        // value follows.
        if (in.nextIsNull())
        {
            validMask[row] = false;
        }
        else
        {
            validMask[row] = true;
            values[row] = in.readLong();
        }
    }

    void value_to_jdbc(EXAOutputStream out, int row) throws IOException
    {
        if (validMask[row])
        {
            out.writeByte((byte) 1);
            out.writeLong(values[row]);
        }
        else
        {
            out.writeByte((byte) 0);
        }
    }
}
