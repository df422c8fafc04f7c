/*
 * Stores a boolean column as parallel arrays of values and null flags per row. Integer setters map
 * any nonzero number to true, and integer getters read back 1 or 0 through getByte, which also
 * does the null check. For transfer, each row goes out as a presence byte followed by the boolean
 * only when present, and comes back through nextIsNull and readBoolean.
 */
package com.fenrovik.jdbc;

import java.io.IOException;
import java.sql.SQLException;

class BoolColumn extends Column
{
    private boolean[] values;

    /**
     * Every supplied value counts as non-null, since each validMask entry is set to true; the
     * given array itself becomes the storage, one entry per row.
     */
    BoolColumn(String name, boolean[] values)
    {
        super(name);
        this.values = values;
        final int length = this.values.length;
        validMask = new boolean[length];
        for (int i = 0; i < length; ++i)
        {
            validMask[i] = true;
        }
    }

    BoolColumn()
    {
        values = new boolean[initialBatchCapacity];
    }

    int getPrecision() throws SQLException
    {
        return 1;
    }

    int getScale() throws SQLException
    {
        return 0;
    }

    String getClassName()
    {
        return "java.lang.Boolean";
    }

    int getDisplaySize(EXAConnection con)
    {
        return 5; // length of "false"
    }

    /**
     * Reports BIT while getTypeName says BOOLEAN; AbstractEXAPreparedStatement_14 likewise sends
     * BOOLEAN targets as BIT.
     */
    int getType()
    {
        return java.sql.Types.BIT;
    }

    String getTypeName()
    {
        return "BOOLEAN";
    }

    Object getObject(int row) throws SQLException
    {
        if (!validMask[row])
            throw new SQLException("BoolColumn::getObject: "
                    + Translator.Accessed_null_value());

        return new Boolean(values[row]);
    }

    String getString(int row) throws SQLException
    {
        if (!validMask[row])
            throw new SQLException("BoolColumn::getString: "
                    + Translator.Accessed_null_value());

        return String.valueOf(values[row]);
    }

    boolean getBoolean(int row) throws SQLException
    {
        if (!validMask[row])
            throw new SQLException("BoolColumn::getBoolean: "
                    + Translator.Accessed_null_value());

        return values[row];
    }

    byte getByte(int row) throws SQLException
    {
        if (!validMask[row])
            throw new SQLException("BoolColumn::getByte: "
                    + Translator.Accessed_null_value());

        return values[row] ? (byte) 1 : (byte) 0;
    }

    /**
     * Going through getByte gives the null check and the 1/0 mapping, so a true row reads as 1.
     */
    int getInt(int row) throws SQLException
    {
        return getByte(row);
    }

    long getLong(int row) throws SQLException
    {
        return getByte(row);
    }

    short getShort(int row) throws SQLException
    {
        return getByte(row);
    }

    void setBoolean(int row, boolean val)
    {
        validMask[row] = true;
        values[row] = val;
    }

    void setInt(int row, int val) throws SQLException
    {
        // Any nonzero value is true, so both 1 and -5 store true and only 0 stores false.
        setBoolean(row, val != 0);
    }

    void setLong(int row, long val) throws SQLException
    {
        setBoolean(row, val != 0);
    }

    void setShort(int row, short val) throws SQLException
    {
        setBoolean(row, val != 0);
    }

    /**
     * Keeps the first min(old, new) rows with their flags and marks added rows null; false is
     * already the default for a new boolean array, so the second loop only makes that explicit.
     */
    void resize(int length)
    {
        boolean[] new_values = new boolean[length];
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

    void value_to_jdbc(EXAOutputStream out, int row) throws IOException
    {
        if (validMask[row])
        {
            out.writeByte((byte) 1);
            out.writeBoolean(values[row]);
        }
        else
        {
            out.writeByte((byte) 0);
        }
    }

    void value_from_jdbc(EXAInputStream in, int row) throws IOException
    {
        if (in.nextIsNull())
        {
            validMask[row] = false;
        }
        else
        {
            validMask[row] = true;
            values[row] = in.readBoolean();
        }
    }

    /**
     * No type parameters follow in the stream, so nothing is read; the column gets
     * initialBatchCapacity slots.
     */
    static Column from_jdbc_type(EXAInputStream in) throws IOException
    {
        return new BoolColumn();
    }

    int getEXAType()
    {
        return 9;
    }
}
