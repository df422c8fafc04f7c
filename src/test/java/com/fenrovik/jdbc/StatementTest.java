/*
 * Checks the plain Statement path against StandInServer. It covers update counts and result flags
 * of execute, reading each column type and NULLs, and the metadata of a result. It also covers
 * batches, getMoreResults, and which exception class and SQL state a server error arrives as.
 * TYPES is shared with PreparedStatementTest, which fills the same ten columns by position.
 */
package com.fenrovik.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import org.junit.jupiter.api.Test;

class StatementTest extends StandInTestBase
{
    /**
     * Format string whose %s takes the table name. Both test classes refer to the ten columns by
     * position (1 to 10), so their order matters.
     */
    static final String TYPES = "CREATE TABLE %s (i INT, b BIGINT, d DECIMAL(12,2), big DECIMAL(30,5), f DOUBLE,"
            + " ok BOOLEAN, c CHAR(3), v VARCHAR(20), ts TIMESTAMP, dt DATE)";

    @Test
    void runsSqlAndGivesUpdateCounts() throws Exception
    {
        try (Connection conn = connect(); Statement stmt = conn.createStatement())
        {
            assertFalse(stmt.execute("CREATE TABLE counts (id INT)"));
            assertEquals(2, stmt.executeUpdate("INSERT INTO counts VALUES (1), (2)"));
            assertEquals(2, stmt.executeUpdate("UPDATE counts SET id = id + 1"));
            // A SELECT makes execute return true; no update count exists then, so getUpdateCount
            // gives -1.
            assertTrue(stmt.execute("SELECT * FROM counts"));
            assertEquals(-1, stmt.getUpdateCount());
            assertEquals(1, stmt.executeUpdate("DELETE FROM counts WHERE id = 2"));
            assertEquals(1, stmt.getUpdateCount());
            // A DELETE gives no result set, so executeQuery fails with NoResultException.
            assertThrows(NoResultException.class, () -> stmt.executeQuery("DELETE FROM counts"));
        }
    }

    @Test
    void readsEveryColumnTypeAndNulls() throws Exception
    {
        try (Connection conn = connect(); Statement stmt = conn.createStatement())
        {
            stmt.execute(String.format(TYPES, "typed"));
            stmt.executeUpdate("INSERT INTO typed VALUES (7, 9000000000, 12.5, 123456789012345678901.12345, 2.5,"
                    + " TRUE, 'ab', 'hello', TIMESTAMP '2024-05-06 07:08:09.123', DATE '2024-05-06')");
            // Adds a second row with every column NULL. Ordering by i descending with NULLS LAST
            // reads the full row first and this one second.
            stmt.executeUpdate("INSERT INTO typed (i) VALUES (NULL)");
            ResultSet rs = stmt.executeQuery("SELECT * FROM typed ORDER BY i DESC NULLS LAST");
            assertTrue(rs.next());
            assertEquals(7, rs.getInt("I"));
            assertEquals(9000000000L, rs.getLong("b"));
            // 12.5 comes back as 12.50, carrying the column's scale of 2. Likewise the CHAR(3)
            // value ab comes back padded with a trailing space.
            assertEquals(new BigDecimal("12.50"), rs.getBigDecimal("D"));
            assertEquals(new BigDecimal("123456789012345678901.12345"), rs.getBigDecimal(4));
            assertEquals(2.5, rs.getDouble("F"));
            assertTrue(rs.getBoolean("ok"));
            assertEquals("ab ", rs.getString("C"));
            assertEquals("hello", rs.getString("V"));
            assertEquals(Timestamp.valueOf("2024-05-06 07:08:09.123"), rs.getTimestamp("TS"));
            assertEquals("2024-05-06", rs.getDate("DT").toString());
            // wasNull refers to the last getter, getDate here, which read a value.
            assertFalse(rs.wasNull());
            assertTrue(rs.next());
            for (int i = 1; i <= 10; i++)
            {
                assertNull(rs.getObject(i));
                assertTrue(rs.wasNull());
            }
            // getInt on a NULL gives 0, which is why wasNull is needed to tell the two apart.
            assertEquals(0, rs.getInt(1));
            assertFalse(rs.next());
            // An unknown label throws instead of returning a position.
            assertThrows(SQLException.class, () -> rs.findColumn("missing"));
        }
    }

    @Test
    void describesResultColumns() throws Exception
    {
        try (Connection conn = connect(); Statement stmt = conn.createStatement())
        {
            stmt.execute(String.format(TYPES, "described"));
            // The metadata of a result over the empty table still describes all ten columns. Names
            // come back upper case, and DECIMAL(12,2) has display size 14, two more than its
            // precision. BOOLEAN is reported as Types.BIT, DOUBLE is named DOUBLE PRECISION, and a
            // TIMESTAMP is 26 characters wide.
            ResultSetMetaData meta = stmt.executeQuery("SELECT * FROM described").getMetaData();
            assertEquals(10, meta.getColumnCount());
            assertEquals("D", meta.getColumnName(3));
            assertEquals(Types.DECIMAL, meta.getColumnType(3));
            assertEquals(12, meta.getPrecision(3));
            assertEquals(2, meta.getScale(3));
            assertEquals(14, meta.getColumnDisplaySize(3));
            assertEquals("java.math.BigDecimal", meta.getColumnClassName(4));
            assertEquals("DOUBLE PRECISION", meta.getColumnTypeName(5));
            assertEquals(Types.BIT, meta.getColumnType(6));
            assertEquals(Types.CHAR, meta.getColumnType(7));
            assertEquals(Types.VARCHAR, meta.getColumnType(8));
            assertEquals(20, meta.getPrecision(8));
            assertEquals(Types.TIMESTAMP, meta.getColumnType(9));
            assertEquals(26, meta.getColumnDisplaySize(9));
        }
    }

    @Test
    void runsBatches() throws Exception
    {
        try (Connection conn = connect(); Statement stmt = conn.createStatement())
        {
            stmt.addBatch("CREATE TABLE batched (id INT PRIMARY KEY)");
            stmt.addBatch("INSERT INTO batched VALUES (1), (2)");
            stmt.addBatch("DELETE FROM batched WHERE id = 1");
            // Counts come in batch order: 0 for CREATE TABLE, 2 for the two-row insert, 1 for the
            // delete.
            assertArrayEquals(new int[] { 0, 2, 1 }, stmt.executeBatch());
            stmt.addBatch("INSERT INTO batched VALUES (5)");
            stmt.clearBatch();
            // clearBatch drops the queued insert, so the next executeBatch runs nothing and
            // returns an empty array.
            assertArrayEquals(new int[0], stmt.executeBatch());
            // Row 2 survived the delete above, so inserting it again breaks the primary key and
            // the batch fails with state 23505.
            stmt.addBatch("INSERT INTO batched VALUES (2)");
            SQLException e = assertThrows(SQLException.class, stmt::executeBatch);
            assertEquals("23505", e.getSQLState());
        }
    }

    @Test
    void movesPastResults() throws Exception
    {
        try (Connection conn = connect(); Statement stmt = conn.createStatement())
        {
            ResultSet rs = stmt.executeQuery("SELECT 1");
            // With a single result, getMoreResults gives false each time. KEEP_CURRENT_RESULT
            // leaves the open result set usable and the update count at -1, while
            // CLOSE_CURRENT_RESULT and CLOSE_ALL_RESULTS close it.
            assertFalse(stmt.getMoreResults(Statement.KEEP_CURRENT_RESULT));
            assertFalse(rs.isClosed());
            assertEquals(-1, stmt.getUpdateCount());
            rs = stmt.executeQuery("SELECT 1");
            assertFalse(stmt.getMoreResults(Statement.CLOSE_CURRENT_RESULT));
            assertTrue(rs.isClosed());
            rs = stmt.executeQuery("SELECT 1");
            assertFalse(stmt.getMoreResults(Statement.CLOSE_ALL_RESULTS));
            assertTrue(rs.isClosed());
        }
    }

    @Test
    void serverErrorsArriveAsMappedClasses() throws Exception
    {
        try (Connection conn = connect(); Statement stmt = conn.createStatement())
        {
            // Division by zero maps to DataException with state 22012, while a missing table gives
            // a state of class 42.
            DataException e = assertThrows(DataException.class, () -> stmt.executeQuery("SELECT 1/0"));
            assertEquals("22012", e.getSQLState());
            SQLException missing = assertThrows(SQLException.class, () -> stmt.executeQuery("SELECT * FROM nowhere"));
            assertTrue(missing.getSQLState().startsWith("42"), missing.getSQLState());
        }
    }
}
