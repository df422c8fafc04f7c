/*
 * Adjusts the parent prepared statement for BOOLEAN: a null for a BOOLEAN target is built as a
 * BoolColumn, and setObject with a BOOLEAN target reaches the parent as BIT, while every other
 * type passes through unchanged. getParameterMetaData logs the call when debug is set and then
 * always throws NotImplemented.
 */
package com.fenrovik.jdbc;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public abstract class AbstractEXAPreparedStatement_14 extends AbstractEXAPreparedStatement
{
    public AbstractEXAPreparedStatement_14(String sql, EXAConnection con) throws SQLException
    {
        super(sql, con);
    }

    public Object createNull(int targetType) throws SQLException
    {
        // Only BOOLEAN is handled here; any other type, including BIT, falls through to the
        // parent.
        switch (targetType)
        {
            case java.sql.Types.BOOLEAN:
                return new BoolColumn();
        }
        return super.createNull(targetType);
    }

    public ParameterMetaData getParameterMetaData() throws SQLException
    {
        if (debug != null)
            debug.log("getParameterMetaData()");
        throw new NotImplemented(debug, "getParameterMetaData()");
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType)
            throws SQLException
    {
        if (targetSqlType == java.sql.Types.BOOLEAN)
            // java.sql.Types.BOOLEAN (16) is set as java.sql.Types.BIT (-7)
            super.setObject(parameterIndex, x, java.sql.Types.BIT);
        else
            super.setObject(parameterIndex, x, targetSqlType);
    }
}
