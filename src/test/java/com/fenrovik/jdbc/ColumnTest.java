package com.fenrovik.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import org.junit.jupiter.api.Test;

class ColumnTest
{
    @Test
    void doubleStringForms() throws Exception
    {
        DoubleColumn column = new DoubleColumn();
        double[] values = { 0, 1e-11, 1234.5, 123456.789, 1e20, -2.5e-12 };
        String[] forms = { "0", "1.00000000E-011", "1234.5", "123456.79", "1.00000000E+020", "-2.50000000E-012" };
        for (int i = 0; i < values.length; i++)
        {
            column.setDouble(i, values[i]);
            assertEquals(forms[i], column.getString(i));
        }
    }

    @Test
    void rangeErrorsAreDataExceptions() throws Exception
    {
        DoubleColumn d = new DoubleColumn();
        d.setDouble(0, 300);
        assertEquals("22003", assertThrows(DataException.class, () -> d.getByte(0)).getSQLState());
        assertEquals(300, d.getShort(0));
        DecimalColumn dec = new DecimalColumn(18, 2);
        dec.setLong(0, 3000000000L);
        assertThrows(DataException.class, () -> dec.getInt(0));
        assertEquals(3000000000L, dec.getLong(0));
        assertThrows(DataException.class, () -> dec.setBigDecimal(1, new BigDecimal("1e17")));
        dec.setString(1, "12.345");
        assertEquals(new BigDecimal("12.35"), dec.getBigDecimal(1));
        assertEquals(12, dec.getInt(1));
        assertThrows(DataException.class, () -> dec.setString(2, "x"));
        CharColumn c = new CharColumn(3);
        c.setLong(0, 12345);
        assertEquals("22001", assertThrows(DataException.class,
                () -> c.value_to_jdbc(new EXAOutputStream(new ByteArrayOutputStream(), null), 0)).getSQLState());
    }

    @Test
    void conversionsFollowTheColumnClass() throws Exception
    {
        CharColumn c = new VarCharColumn(10, 40);
        c.setInt(0, 5);
        assertEquals(5, c.getInt(0));
        c.setBoolean(1, true);
        assertTrue(c.getBoolean(1));
        DoubleColumn d = new DoubleColumn();
        d.setString(0, "2.5");
        assertEquals(2, d.getInt(0));
        BoolColumn b = new BoolColumn();
        b.setInt(0, 2);
        b.setLong(1, 0);
        b.setShort(2, (short) -1);
        assertTrue(b.getBoolean(0));
        assertFalse(b.getBoolean(1));
        assertTrue(b.getBoolean(2));
        assertEquals("07006", assertThrows(SQLException.class, () -> b.setString(3, "x")).getSQLState());
        assertThrows(SQLException.class, () -> b.getTimestamp(0));
        BigDecimalColumn big = new BigDecimalColumn(36, 2);
        big.setBigDecimal(0, 4, new BigDecimal("1.23456"));
        assertEquals(new BigDecimal("1.2346"), big.getBigDecimal(0));
    }

    @Test
    void nullRowsThrowInColumnsAndReadAsNullInResults() throws Exception
    {
        TimestampColumn t = new TimestampColumn();
        assertTrue(t.isNull(0));
        assertThrows(SQLException.class, () -> t.getTimestamp(0));
        t.setTimestamp(0, Timestamp.valueOf("2008-02-05 11:33:46.6"));
        assertEquals("2008-02-05 11:33:46.600000", t.getString(0));
        t.setNull(0);
        assertThrows(SQLException.class, () -> t.getString(0));

        ResultSet numbers = new EXAResultSet("N", new BigDecimal[] { new BigDecimal("1.5"), null }, null);
        assertTrue(numbers.next());
        assertEquals(new BigDecimal("1.5"), numbers.getBigDecimal("n"));
        assertTrue(numbers.next());
        assertNull(numbers.getBigDecimal(1));
        assertTrue(numbers.wasNull());
        assertFalse(numbers.next());
        ResultSet strings = new EXAResultSet("S", new String[] { "a", "bc" }, null);
        assertTrue(strings.next() && strings.next());
        assertEquals("bc", strings.getString("s"));
        assertEquals(2, strings.getMetaData().getPrecision(1));
    }

    @Test
    void descriptionsAndValuesRoundTrip() throws Exception
    {
        Column[] columns = { new SmallDecimalColumn(9, 2), new DecimalColumn(18, 0), new BigDecimalColumn(30, 3),
                new CharColumn(2, 8), new VarCharColumn(5, 20), new BoolColumn(), new DoubleColumn(), new TimestampColumn() };
        Object[] values = { new BigDecimal("-1.25"), new BigDecimal("-9000000000"), new BigDecimal("1234567890123456789.123"),
                "xy", "héllo", Boolean.TRUE, 0.5, Timestamp.valueOf("2020-01-02 03:04:05.123456789") };
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        EXAOutputStream out = new EXAOutputStream(bytes, null);
        for (int i = 0; i < columns.length; i++)
        {
            columns[i].name = "C" + i;
            if (values[i] instanceof BigDecimal) columns[i].setBigDecimal(0, (BigDecimal) values[i]);
            else if (values[i] instanceof String) columns[i].setString(0, (String) values[i]);
            else if (values[i] instanceof Boolean) columns[i].setBoolean(0, true);
            else if (values[i] instanceof Double) columns[i].setDouble(0, 0.5);
            else columns[i].setTimestamp(0, (Timestamp) values[i]);
            columns[i].write_to(out);
            columns[i].value_to_jdbc(out, 0);
            columns[i].value_to_jdbc(out, 1);
        }
        EXAInputStream in = new EXAInputStream(new ByteArrayInputStream(bytes.toByteArray()), null);
        for (int i = 0; i < columns.length; i++)
        {
            Column read = Column.read_from(in, null);
            assertSame(columns[i].getClass(), read.getClass());
            assertEquals("C" + i, read.name);
            assertEquals(columns[i].getPrecision(), read.getPrecision());
            assertEquals(columns[i].getScale(), read.getScale());
            read.value_from_jdbc(in, 0);
            read.value_from_jdbc(in, 1);
            assertEquals(values[i], read.getObject(0));
            assertTrue(read.isNull(1));
        }
        assertEquals(0, in.available());
    }

    @Test
    void exceptionFactoryPicksClassesBySqlCode()
    {
        Object[][] cases = { { "22012", DataException.class }, { "08003", InvalidSessionID.class },
                { "08004", LoginRefused.class }, { "08X00", LoginRefused.class }, { "08005", ConnectRefused.class },
                { "08006", ConnectionLost.class }, { "08007", ProtocolException.class },
                { "08001", ConnectionException.class }, { "42P01", PolicyException.class },
                { "42P02", DependencyException.class }, { "42P03", QueueServerException.class },
                { "42500", AccessRuleViolation.class }, { "X0001", LoaderException.class },
                { "02000", NoResultException.class }, { "40001", RollbackException.class },
                { "40004", ConnectionLost.class }, { "40009", SQLException.class }, { "42S02", SQLException.class } };
        for (Object[] c : cases)
        {
            SQLException e = ExceptionFactory.createSQLException(new EXASQLException("m", (String) c[0]));
            assertSame(c[1], e.getClass(), (String) c[0]);
            assertEquals("m", e.getMessage());
        }
        assertInstanceOf(RollbackException.class, ExceptionFactory.createSQLException("m", "42P09"));
        assertEquals("22012", ExceptionFactory.createSQLException("m", "22012").getSQLState());
        assertEquals("40004", ExceptionFactory.createSQLException("m", "40004").getSQLState());
    }

    @Test
    void commentsAndTimestampWidths()
    {
        assertEquals("SELECT '--x'  , \"/*y*/\" \n FROM t\n",
                TextUtil.removeAllSQLComments("SELECT '--x' /* c */, \"/*y*/\" -- z\n FROM t-- end\n"));
        assertEquals(26, EXAConnection.getTimestampFormatWidth("YYYY-MM-DD HH24:MI:SS.FF6"));
        assertEquals(19, EXAConnection.getTimestampFormatWidth("YYYY-MM-DD HH24:MI:SS"));
    }
}
