package com.fenrovik.jdbc;

/**
 * A CHAR column whose values keep their own length.
 */
class VarCharColumn extends CharColumn
{
    VarCharColumn(int maxWidth, int maxOctetLength)
    {
        super(maxWidth, maxOctetLength);
    }

    int getType() { return java.sql.Types.VARCHAR; }
    String getTypeName() { return "VARCHAR"; }
    int getEXAType() { return 11; }
}
