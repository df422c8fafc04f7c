/*
 * Stores a character column as strings with per-row null flags, turning every value written to it
 * into text and parsing text back for numeric, boolean and date-time reads. maxWidth tracks the
 * declared or longest width, backs getPrecision and getDisplaySize, and value_to_jdbc refuses to
 * send a row longer than it. from_jdbc_type reads the column description and picks this class or
 * VarCharColumn, and each row then moves as a presence byte plus, when present, the
 * length-prefixed encoded bytes.
 */
package com.fenrovik.jdbc;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

class CharColumn extends Column
{
    protected String[] values;
    /**
     * Limit in characters checked on send; only setString and the name-and-values constructor
     * raise it.
     */
    protected int maxWidth;
    /**
     * Stays 0 unless the two-argument width constructor sets it; getOctetLength returns it
     * unchanged.
     */
    protected int maxOctetLength;

    CharColumn()
    {
        values = new String[initialBatchCapacity];
        maxWidth = 0;
    }

    CharColumn(int maxWidth)
    {
        values = new String[initialBatchCapacity];
        this.maxWidth = maxWidth;
    }
    
    CharColumn(int maxWidth, int maxOctetLength)
    {
        values = new String[initialBatchCapacity];
        this.maxWidth = maxWidth;
        this.maxOctetLength = maxOctetLength; 
    }

    /**
     * Sets maxWidth to the longest supplied string, e.g. 5 for {"ab", "hello"}; each element must
     * be non-null because length() is called on it.
     */
    CharColumn(String name, String[] values)
    {
        super(name);
        this.values = values;
        maxWidth = 0;
        for (int i = 0; i < this.values.length; ++i)
        {
            if (maxWidth < this.values[i].length())
                maxWidth = this.values[i].length();
        }
    }

    int getPrecision() throws SQLException
    {
        return maxWidth;
    }

    int getScale() throws SQLException
    {
        return 0;
    }

    String getClassName()
    {
        return "java.lang.String";
    }

    int getDisplaySize(EXAConnection con)
    {
        return maxWidth;
    }

    int getOctetLength()
    {
        return maxOctetLength;
    }

    
    int getType()
    {
        return java.sql.Types.CHAR;
    }

    String getTypeName()
    {
        return "CHAR";
    }

    /**
     * Returns the stored String itself, so getObject and getString give the same object.
     */
    Object getObject(int row) throws SQLException
    {
        if (!validMask[row])
            throw new SQLException("CharColumn::getObject: "
                    + Translator.Accessed_null_value());

        return values[row];
    }

    String getString(int row) throws SQLException
    {
        if (!validMask[row])
            throw new SQLException("CharColumn::getString: "
                    + Translator.Accessed_null_value());

        return values[row];
    }

    Time getTime(int row) throws SQLException
    {
        if (!validMask[row])
            throw new SQLException("CharColumn::getTime: "
                    + Translator.Accessed_null_value());

        // Time.valueOf accepts only hh:mm:ss text and throws IllegalArgumentException on any other
        // form, such as a value with a date part.
        return Time.valueOf(values[row]);
    }

    boolean getBoolean(int row) throws SQLException
    {
        if (!validMask[row])
            throw new SQLException("CharColumn::getBoolean: "
                    + Translator.Accessed_null_value());

        // parseBoolean is true only for "true" in any case, so the "TRUE" written by setBoolean
        // reads back true while "1" reads as false.
        return Boolean.parseBoolean(values[row]);
    }

    byte getByte(int row) throws SQLException
    {
        if (!validMask[row])
            throw new SQLException("CharColumn::getByte: "
                    + Translator.Accessed_null_value());

        // valid case: "127" -> 127
        return Byte.parseByte(values[row]);
    }

    double getDouble(int row) throws SQLException
    {
        if (!validMask[row])
            throw new SQLException("CharColumn::getDouble: "
                    + Translator.Accessed_null_value());

        return Double.parseDouble(values[row]);
    }

    float getFloat(int row) throws SQLException
    {
        if (!validMask[row])
            throw new SQLException("CharColumn::getFloat: "
                    + Translator.Accessed_null_value());

        return Float.parseFloat(values[row]);
    }

    int getInt(int row) throws SQLException
    {
        if (!validMask[row])
            throw new SQLException("CharColumn::getInt: "
                    + Translator.Accessed_null_value());

        // Integer.parseInt throws NumberFormatException for text such as "12.5" or " 7", so only
        // plain integer strings within int range read back.
        return Integer.parseInt(values[row]);
    }

    long getLong(int row) throws SQLException
    {
        if (!validMask[row])
            throw new SQLException("CharColumn::getLong: "
                    + Translator.Accessed_null_value());

        return Long.parseLong(values[row]);
    }

    short getShort(int row) throws SQLException
    {
        if (!validMask[row])
            throw new SQLException("CharColumn::getShort: "
                    + Translator.Accessed_null_value());

        return Short.parseShort(values[row]);
    }

    Timestamp getTimestamp(int row) throws SQLException
    {
        if (!validMask[row])
            throw new SQLException("CharColumn::getTimestamp: "
                    + Translator.Accessed_null_value());

        // Timestamp.valueOf expects yyyy-mm-dd hh:mm:ss with an optional fraction, so a date-only
        // string is rejected with IllegalArgumentException.
        return Timestamp.valueOf(values[row]);
    }

    Date getDate(int row) throws SQLException
    {
        if (!validMask[row])
            throw new SQLException("CharColumn::getDate: "
                    + Translator.Accessed_null_value());

        return Date.valueOf(values[row]);
    }

    BigDecimal getBigDecimal(int row) throws SQLException
    {
        if (!validMask[row])
            throw new SQLException("CharColumn::getBigDecimal: "
                    + Translator.Accessed_null_value());

        return new BigDecimal(values[row]);
    }

    void resize(int length)
    {
        String[] new_values = new String[length];
        boolean[] new_validMask = new boolean[length];
        int copylength = values.length;
        if (copylength > length)
            copylength = length;

        for (int i = 0; i < copylength; ++i)
        {
            new_values[i] = values[i];
            new_validMask[i] = validMask[i];
        }
        for (int i = copylength; i < length; ++i)
        {
            new_validMask[i] = false;
        }
        values = new_values;
        validMask = new_validMask;
    }

    static Column from_jdbc_type(EXAInputStream in, EXAConnection con)
            throws IOException
    {
        // the lowest bit of the leading byte marks a VARCHAR column
        byte bitset = in.readByte(); 
        int maxWidth = in.readInt();
        int maxOctetLength = in.readInt();
        
        // Because the bit is tested alone, a leading byte of 3 gives a VarCharColumn and 2 a
        // CharColumn; width and octet length are read before the choice, so both must follow the
        // byte in that order.
        if(1 == (bitset & 1))
            return new VarCharColumn(maxWidth, maxOctetLength);
        else
            return new CharColumn(maxWidth, maxOctetLength);
    }

    void setBigDecimal(int row, BigDecimal val)
    {
        validMask[row] = true;
        // toString needs a non-null value, so a null row goes through setNull instead. Like the
        // other non-string setters, this leaves maxWidth unchanged.
        values[row] = val.toString();
    }

    void setBoolean(int row, boolean val)
    {
        validMask[row] = true;
        values[row] = (val ? "TRUE" : "FALSE");
    }

    void setByte(int row, byte val)
    {
        validMask[row] = true;
        values[row] = String.valueOf(val);
    }

    void setDate(int row, Date val)
    {
        validMask[row] = true;
        values[row] = val.toString();
    }

    void setDouble(int row, double val)
    {
        validMask[row] = true;
        values[row] = String.valueOf(val);

    }

    void setFloat(int row, float val)
    {
        validMask[row] = true;
        values[row] = String.valueOf(val);
    }

    /**
     * maxWidth is not raised here, so with maxWidth 3, setInt(row, 1234) stores "1234" and
     * value_to_jdbc later throws the right-truncation DataException.
     */
    void setInt(int row, int val)
    {
        validMask[row] = true;
        values[row] = String.valueOf(val);
    }

    void setLong(int row, long val)
    {
        validMask[row] = true;
        values[row] = String.valueOf(val);
    }

    void setObject(int row, Object val)
    {
        validMask[row] = true;
        values[row] = val.toString();
    }

    void setShort(int row, short val)
    {
        validMask[row] = true;
        values[row] = String.valueOf(val);
    }

    void setString(int row, String val)
    {
        validMask[row] = true;
        // Only this setter widens maxWidth, so a string stored here never triggers truncation on
        // send; val must be non-null.
        if (val.length() > maxWidth)
            maxWidth = val.length();
        values[row] = val;
    }

    void setTime(int row, Time val)
    {
        validMask[row] = true;
        values[row] = val.toString();
    }

    void setTimestamp(int row, Timestamp val)
    {
        validMask[row] = true;
        values[row] = val.toString();
    }

    /**
     * Clears the slot as well as the flag, so the old string is not kept.
     */
    void setNull(int row)
    {
        validMask[row] = false;
        values[row] = null;
    }

    void value_to_jdbc(EXAOutputStream out, int row) throws SQLException,
            IOException
    {
        if (validMask[row])
        {
            out.writeByte((byte) 1);
            String val = values[row];
            // Compares the char count, not the encoded size, against maxWidth.
            if (val.length() > maxWidth)
            {
                throw new DataException(Translator.string_data_right_truncation(),
                        "001");
            }
            // The length prefix is the encoded byte count, which can exceed the char count: with a
            // UTF-8 encoding, "é" is one char but two bytes.
            byte[] buf = val.getBytes(out.getEncoding());
            out.writeInt(buf.length);
            out.write(buf);
        }
        else
        {
            out.writeByte((byte) 0);
        }
    }

    void value_from_jdbc(EXAInputStream in, int row) throws SQLException,
            IOException
    {
        if (in.nextIsNull())
        {
            validMask[row] = false;
        }
        else
        {
            // Strings read in do not update maxWidth.
            values[row] = in.readString();
            validMask[row] = true;
        }
    }

    int getEXAType()
    {
        return 10;
    }
}
