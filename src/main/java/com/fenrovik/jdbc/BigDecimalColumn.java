/*
 * Holds one DECIMAL column as parallel arrays of BigDecimal values and null flags in validMask,
 * indexed by row. Setters convert integer and floating inputs to BigDecimal and mark the row
 * valid, and getters throw SQLException on a null row and otherwise convert the stored value. On
 * the wire, from_jdbc_type reads precision and scale, value_from_jdbc rebuilds each value from an
 * unscaled integer at that scale, and value_to_jdbc writes a presence byte followed by the
 * unscaled value rescaled to the column scale.
 */
package com.fenrovik.jdbc;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;

public class BigDecimalColumn extends Column
{

    // n = precision = maximum number of decimal digits
    // s = scale
    private int precision;
    /**
     * Scale fixed by the column type; value_from_jdbc applies it to every incoming value and
     * value_to_jdbc rescales outgoing values to it.
     */
    private int scale;

    /**
     * One slot per row; a slot's content only counts when validMask for that row is true.
     */
    private BigDecimal[] values;

    protected int GetPrecision()
    {
        return precision;
    }

    int getPrecision() throws SQLException
    {
        return precision;
    }

    protected int GetScale()
    {
        return scale;
    }

    int getScale() throws SQLException
    {
        return scale;
    }

    protected void SetScale(int s)
    {
        scale = s;
    }

    protected BigDecimalColumn(String name, int precision, int scale,
            BigDecimal[] values)
    {
        super(name);
        this.precision = precision;
        this.scale = scale;
        this.values = values;
    }

    /**
     * Starts with initialBatchCapacity slots; resize grows or shrinks the array later.
     */
    protected BigDecimalColumn(int precision, int scale)
    {
        values = new BigDecimal[initialBatchCapacity];
        this.precision = precision;
        this.scale = scale;
    }

    /**
     * Copies the first min(old length, length) rows with their null flags, so shrinking drops
     * trailing rows, and any added rows start out null. For example, resizing 4 rows to 6 keeps
     * rows 0 to 3 and adds rows 4 and 5 as null.
     */
    void resize(int length)
    {
        BigDecimal[] new_values = new BigDecimal[length];
        boolean[] new_validMask = new boolean[length];
        int copyLength = values.length;
        if (copyLength > length)
            copyLength = length;

        for (int i = 0; i < copyLength; ++i)
        {
            new_validMask[i] = validMask[i];
            new_values[i] = values[i];
        }
        for (int i = copyLength; i < length; ++i)
        {
            new_validMask[i] = false;
        }
        values = new_values;
        validMask = new_validMask;
    }

    String getClassName() throws SQLException
    {
        return "java.math.BigDecimal";
    }

    int getDisplaySize(EXAConnection con) throws SQLException
    {
        return precision + 2;
    }

    int getType() throws SQLException
    {
        return java.sql.Types.DECIMAL;
    }

    String getTypeName() throws SQLException
    {
        return "DECIMAL";
    }

    Object getObject(int row) throws SQLException
    {
        return getBigDecimal(row);
    }

    /**
     * A null b stores null and marks the row null, so later getters throw instead of returning it.
     */
    void setBigDecimal(int row, BigDecimal b) throws SQLException
    {
        values[row] = b;
        validMask[row] = (b != null);
    }

    void setBigDecimal(int row, int scale, BigDecimal b) throws SQLException
    {
        super.setBigDecimal(row, scale, b);
    }

    void setByte(int row, byte b) throws SQLException
    {
        values[row] = BigDecimal.valueOf(b);
        validMask[row] = true;
    }

    void setDouble(int row, double d) throws SQLException
    {
        // new BigDecimal(double) keeps the exact binary value, so 0.1 is stored as
        // 0.1000000000000000055511151231257827021181583404541015625; value_to_jdbc later rounds it
        // to the column scale.
        values[row] = new BigDecimal(d);
        validMask[row] = true;
    }

    void setFloat(int row, float f) throws SQLException
    {
        values[row] = new BigDecimal(f);
        validMask[row] = true;
    }

    void setInt(int row, int i) throws SQLException
    {
        values[row] = BigDecimal.valueOf(i);
        validMask[row] = true;
    }

    void setLong(int row, long l) throws SQLException
    {
        values[row] = BigDecimal.valueOf(l);
        validMask[row] = true;
    }

    void setShort(int row, short s) throws SQLException
    {
        values[row] = BigDecimal.valueOf(s);
        validMask[row] = true;
    }

    BigDecimal getBigDecimal(int row) throws SQLException
    {
        if (!validMask[row])
            throw new SQLException("BigDecimalColumn::getBigDecimal: "
                    + Translator.Accessed_null_value());

        return values[row];
    }

    double getDouble(int row) throws SQLException
    {
        if (!validMask[row])
            throw new SQLException("BigDecimalColumn::getDouble: "
                    + Translator.Accessed_null_value());

        return values[row].doubleValue();
    }

    float getFloat(int row) throws SQLException
    {
        if (!validMask[row])
            throw new SQLException("BigDecimalColumn::getFloat: "
                    + Translator.Accessed_null_value());

        return values[row].floatValue();
    }

    String getString(int row) throws SQLException
    {
        if (!validMask[row])
            throw new SQLException("BigDecimalColumn::getString: "
                    + Translator.Accessed_null_value());

        return values[row].toString();
    }

    int getInt(int row) throws SQLException
    {
        if (!validMask[row])
            throw new SQLException("BigDecimalColumn::getInt: "
                    + Translator.Accessed_null_value());

        // intValue drops the fraction and keeps only the low 32 bits of a larger value, so 12.7
        // gives 12; getLong, getShort and getByte narrow the same way.
        return values[row].intValue();
    }

    long getLong(int row) throws SQLException
    {
        if (!validMask[row])
            throw new SQLException("BigDecimalColumn::getLong: "
                    + Translator.Accessed_null_value());

        return values[row].longValue();
    }

    short getShort(int row) throws SQLException
    {
        if (!validMask[row])
            throw new SQLException("BigDecimalColumn::getShort: "
                    + Translator.Accessed_null_value());

        return values[row].shortValue();
    }

    byte getByte(int row) throws SQLException
    {
        if (!validMask[row])
            throw new SQLException("BigDecimalColumn::getByte: "
                    + Translator.Accessed_null_value());

        return values[row].byteValue();
    }

    void value_to_jdbc(EXAOutputStream out, int row) throws SQLException,
            IOException
    {
        if (validMask[row])
        {
            out.writeByte((byte) 1);
            // Values go out as an unscaled integer at the column scale. With column scale 4, 1.25
            // (unscaled 125, scale 2) is sent as 12500; a value with more digits after the point
            // than the column scale is rounded HALF_UP, so 0.12345 is sent as 1235.
            if (scale == values[row].scale())
                out.writeBigInteger(values[row].unscaledValue());
            else
                out.writeBigInteger(values[row].setScale(scale, RoundingMode.HALF_UP).unscaledValue());
        }
        else
        {
            out.writeByte((byte) 0);
        }
    }

    void value_from_jdbc(EXAInputStream in, int row) throws SQLException,
            IOException
    {
        // A null marker leaves the old slot content in place but flags the row null, so no getter
        // reads it.
        if (in.nextIsNull())
        {
            validMask[row] = false;
        }
        else
        {
            validMask[row] = true;
            // The stream carries only the unscaled digits; with column scale 4, an incoming 12500
            // becomes 1.2500.
            values[row] = new BigDecimal(in.readBigInteger(), scale);
        }
    }

    /**
     * Reads precision before scale, so the two ints must appear in that order in the stream; the
     * new column starts with initialBatchCapacity empty slots.
     */
    static Column from_jdbc_type(EXAInputStream in) throws IOException
    {
        int precision = in.readInt();
        int scale = in.readInt();
        return new BigDecimalColumn(precision, scale);
    }

    int getEXAType()
    {
        return 64;
    }
}
