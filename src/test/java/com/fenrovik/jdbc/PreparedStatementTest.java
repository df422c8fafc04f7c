/*
 * Checks PreparedStatement against StandInServer. A batch fills every column type of
 * StatementTest.TYPES, adds one row of all NULLs, and parameterized selects read both back. A
 * second test covers how parameter values convert to the column types they are bound to, which
 * calls fail, and how values round into a DECIMAL with scale 4.
 */
package com.fenrovik.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import org.junit.jupiter.api.Test;

class PreparedStatementTest extends StandInTestBase
{
    @Test
    void insertsBatchesAndSelectsWithParameters() throws Exception
    {
        try (Connection conn = connect())
        {
            conn.createStatement().execute(String.format(StatementTest.TYPES, "prep"));
            PreparedStatement insert = conn.prepareStatement("INSERT INTO prep VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            Timestamp ts = Timestamp.valueOf("2024-01-02 03:04:05.5");
            for (int i = 0; i < 20; i++)
            {
                insert.setInt(1, i);
                insert.setLong(2, 9000000000L + i);
                insert.setBigDecimal(3, new BigDecimal("1.25"));
                // This value has 21 integer digits and so needs the big DECIMAL(30,5) column; it
                // reads back with the column's scale of 5 (…901.50000).
                insert.setBigDecimal(4, new BigDecimal("123456789012345678901.5"));
                insert.setDouble(5, 0.5);
                // The integer 1 sent as BOOLEAN is stored as true, as column 6 shows when read
                // back below.
                insert.setObject(6, 1, Types.BOOLEAN);
                insert.setString(7, "abc");
                insert.setString(8, "v" + i);
                insert.setTimestamp(9, ts);
                insert.setDate(10, Date.valueOf("2024-01-02"));
                insert.addBatch();
            }
            // Row 99 keeps the id but sets the other nine parameters to NULL, typed BOOLEAN for
            // the ok column and VARCHAR for the rest. It is the 21st batch entry, whose count is
            // checked on its own.
            insert.setInt(1, 99);
            for (int i = 2; i <= 10; i++)
                insert.setNull(i, i == 6 ? Types.BOOLEAN : Types.VARCHAR);
            insert.addBatch();
            int[] counts = insert.executeBatch();
            assertEquals(21, counts.length);
            assertEquals(1, counts[20]);
            insert.close();

            PreparedStatement select = conn.prepareStatement("SELECT * FROM prep WHERE i = ?");
            // setObject with a plain Integer selects row 19, the last one the loop inserted.
            select.setObject(1, 19);
            ResultSet rs = select.executeQuery();
            assertTrue(rs.next());
            assertEquals(9000000019L, rs.getLong(2));
            assertEquals(new BigDecimal("1.25"), rs.getBigDecimal(3));
            assertEquals(new BigDecimal("123456789012345678901.50000"), rs.getBigDecimal(4));
            assertEquals(0.5, rs.getDouble(5));
            assertTrue(rs.getBoolean(6));
            assertEquals("abc", rs.getString(7));
            assertEquals("v19", rs.getString(8));
            assertEquals(ts, rs.getTimestamp(9));
            assertEquals("2024-01-02", rs.getDate(10).toString());
            select.setInt(1, 99);
            rs = select.executeQuery();
            assertTrue(rs.next());
            // Every column but the id of row 99 must read as SQL NULL.
            for (int i = 2; i <= 10; i++)
            {
                assertNull(rs.getObject(i));
                assertTrue(rs.wasNull());
            }
        }
    }

    @Test
    void parametersConvertAsTheirColumnsSay() throws Exception
    {
        try (Connection conn = connect())
        {
            conn.createStatement().execute("CREATE TABLE conv (v VARCHAR(5), f DOUBLE, c CHAR(2), ok BOOLEAN)");
            PreparedStatement insert = conn.prepareStatement("INSERT INTO conv VALUES (?, ?, ?, ?)");
            // Values of other Java types are taken as the column types say: the int 5 is stored as
            // the text 5, and the string 2.5 as a double.
            insert.setInt(1, 5);
            insert.setString(2, "2.5");
            insert.setString(3, "ab");
            insert.setObject(4, Boolean.FALSE);
            assertEquals(1, insert.executeUpdate());
            ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM conv");
            assertTrue(rs.next());
            assertEquals("5", rs.getString(1));
            assertEquals(2.5, rs.getDouble(2));
            assertFalse(rs.getBoolean(4));
            assertFalse(rs.wasNull());

            // After clearParameters the insert still runs and adds one row.
            insert.clearParameters();
            assertEquals(1, insert.executeUpdate());
            // A number bound as BOOLEAN into the VARCHAR column is stored as the text TRUE.
            insert.setObject(1, 5, Types.BOOLEAN);
            assertEquals(1, insert.executeUpdate());
            assertTrue(conn.createStatement().executeQuery("SELECT v FROM conv WHERE v = 'TRUE'").next());
            // 123 needs three characters but column c is CHAR(2), so the insert fails with state
            // 22001.
            insert.setLong(3, 123);
            assertEquals("22001", assertThrows(DataException.class, insert::executeUpdate).getSQLState());
            // Parameter metadata and NULLs of type BLOB are not supported and throw
            // NotImplemented.
            assertThrows(NotImplemented.class, insert::getParameterMetaData);
            assertThrows(NotImplemented.class, () -> insert.setNull(1, Types.BLOB));

            conn.createStatement().execute("CREATE TABLE wide (v DECIMAL(30,4))");
            PreparedStatement wide = conn.prepareStatement("INSERT INTO wide VALUES (?)");
            for (double d : new double[] {2.5, 0.1, 1.005})
            {
                wide.setDouble(1, d);
                assertEquals(1, wide.executeUpdate());
            }
            // Read back in order with scale 4: 0.1 gives 0.1000, 1.005 gives 1.0050, 2.5 gives
            // 2.5000, and 0.12345 gives 0.1235, so a fifth digit of 5 rounds up.
            wide.setBigDecimal(1, new BigDecimal("0.12345"));
            assertEquals(1, wide.executeUpdate());
            rs = conn.createStatement().executeQuery("SELECT v FROM wide ORDER BY v");
            for (String v : new String[] {"0.1000", "0.1235", "1.0050", "2.5000"})
            {
                assertTrue(rs.next());
                assertEquals(new BigDecimal(v), rs.getBigDecimal(1));
            }
        }
    }
}
