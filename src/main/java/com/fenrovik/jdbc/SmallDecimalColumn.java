/*
 * Holds a decimal column whose values sit in the long array inherited from DecimalColumn but
 * travel over the stream as 32-bit ints, with each row preceded by a null check.
 */
package com.fenrovik.jdbc;

import java.io.IOException;

/**
 * Description of an exasolution small decimal column.
 * Values are kept in a long array and transferred as int.
 */
public class  SmallDecimalColumn
extends DecimalColumn {

    public SmallDecimalColumn(String a_name, long values[], int precision, int scale) {
        super(a_name, values, precision, scale);
    }

    public SmallDecimalColumn(int precision, int scale) {
        super(precision, scale);
    }

    /**
     * Reads precision before scale, so the stream must supply them in that order.
     */
    static Column from_jdbc_type(EXAInputStream is) throws IOException {
        int precision = is.readInt();
        int scale = is.readInt();
        return new SmallDecimalColumn(precision, scale);
    }

    void value_from_jdbc(EXAInputStream is, int i) throws IOException {
        if(is.nextIsNull()) {
            validMask[i] = false;
        }
        else {
            validMask[i] = true;
            values[i] = is.readInt();
        }
    }
    /**
     * A valid row is written as byte 1 followed by the value cast to int, which keeps only its low
     * 32 bits; a null row is a single byte 0.
     */
    void value_to_jdbc(EXAOutputStream os, int i) throws IOException {
        if(validMask[i]) {
            os.writeByte((byte) 1);
            os.writeInt((int) values[i]);
        }
        else {
            os.writeByte((byte) 0);
        }
    }
    int getEXAType() { return 63; }
}
