package com.fenrovik.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectionTest extends StandInTestBase
{
    @Test
    void logsInAndRefusesWrongPassword() throws Exception
    {
        Properties props = new Properties();
        props.setProperty("user", "sys");
        props.setProperty("password", "secret");
        try (Connection conn = DriverManager.getConnection("jdbc:exa:127.0.0.1:1," + url().substring(9), props))
        {
            EXAConnection exa = (EXAConnection) conn;
            assertEquals(2, exa.getClusterNodesVector().size());
            assertTrue(exa.csocket.getKeepAlive());
            assertFalse(conn.isClosed());
            conn.close();
            assertTrue(conn.isClosed());
        }
        props.setProperty("password", "wrong");
        LoginRefused e = assertThrows(LoginRefused.class, () -> DriverManager.getConnection(url(), props));
        assertEquals("08004", e.getSQLState());
    }

    @Test
    void autocommitOffKeepsTransactionsApart() throws Exception
    {
        Properties props = new Properties();
        props.put("user", "sys");
        props.put("password", "secret");
        // put stores a Boolean, which Properties.getProperty would report as null, so this checks
        // that the driver also reads non-String values; the second block below checks the string
        // form "0".
        props.put("autocommit", Boolean.FALSE);
        try (Connection conn = DriverManager.getConnection(url(), props); Connection other = connect())
        {
            assertFalse(conn.getAutoCommit());
            Statement stmt = conn.createStatement();
            // The table is created through the autocommit connection, so it exists apart from
            // conn's transactions; only row 2, inserted after the rollback and then committed, may
            // be visible to other.
            other.createStatement().execute("CREATE TABLE tx (id INT)");
            stmt.executeUpdate("INSERT INTO tx VALUES (1)");
            conn.rollback();
            stmt.executeUpdate("INSERT INTO tx VALUES (2)");
            conn.commit();
            ResultSet rs = other.createStatement().executeQuery("SELECT id FROM tx");
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
            assertFalse(rs.next());
            conn.setAutoCommit(true);
            assertTrue(conn.getAutoCommit());
        }
        try (Connection conn = connect("autocommit", "0"))
        {
            assertFalse(conn.getAutoCommit());
        }
    }

    @Test
    void reconnectsAfterTheServerRestarts() throws Exception
    {
        try (Connection conn = connect())
        {
            Statement stmt = conn.createStatement();
            stmt.executeQuery("SELECT 1");
            int port = server.getPort();
            // stop closes the listener and every open socket, so conn loses its link; reassigning
            // the static field keeps @AfterAll stopping the live server.
            server.stop();
            server = StandInServer.start(port, "sys", "secret");
            ResultSet rs = stmt.executeQuery("SELECT 2");
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
            server.stop();
            // With nothing listening on the port the driver cannot reconnect and must fail; the
            // restart after this leaves a running server for the remaining tests and for
            // stopServer.
            assertThrows(SQLException.class, () -> stmt.executeQuery("SELECT 3"));
            server = StandInServer.start(port, "sys", "secret");
        }
    }

    @Test
    void slowAnswerTimesOutAndConnectionStaysUsable() throws Exception
    {
        try (Connection conn = connect("connecttimeout", "1"))
        {
            Statement stmt = conn.createStatement();
            stmt.execute("CREATE ALIAS IF NOT EXISTS SLEEP_MS FOR 'java.lang.Thread.sleep'");
            // A 1-second connecttimeout is expected to bound the wait for this 3-second sleep too;
            // SLEEP_MS is the H2 alias for Thread.sleep created just above.
            assertThrows(TimeoutException.class, () -> stmt.execute("CALL SLEEP_MS(3000)"));
            // The same statement must still work after the timeout.
            ResultSet rs = stmt.executeQuery("SELECT 1");
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
        }
    }

    @Test
    void debugLogRecordsStatements(@TempDir Path dir) throws Exception
    {
        try (Connection conn = connect("debug", "1", "logdir", dir.toString()))
        {
            conn.createStatement().execute("SELECT 42");
            conn.createStatement().execute("EXPORT (SELECT 1) INTO LOCAL CSV FILE '" + dir.resolve("x.csv") + "'");
        }
        File[] logs = dir.toFile().listFiles((d, name) -> name.endsWith(".log"));
        assertEquals(1, logs.length);
        String log = Files.readString(logs[0].toPath());
        // The log text is passed as the failure message, so a failing run shows what was written.
        assertTrue(log.contains("execute(SELECT 42)") && log.contains("Use cookie"), log);
        try (Connection conn = connect("logdir", dir.toString()))
        {
            conn.createStatement().execute("SELECT 43");
        }
        // A connection without debug=1 must not create a second log file in logdir.
        assertEquals(1, dir.toFile().listFiles((d, name) -> name.endsWith(".log")).length);
    }

    @Test
    void hibernateModeStripsConstraintsAndTakesQuotedNames() throws Exception
    {
        // The tables get distinct names because every connection shares one H2 in-memory database
        // that stays open, so a reused name would already exist from an earlier block.
        String create = "create table h%s (id int not null, name varchar(9) not null, primary key (id))";
        try (Connection conn = connect("hibernate", "1"))
        {
            Statement stmt = conn.createStatement();
            assertInstanceOf(DialectHibernateStatement.class, stmt);
            stmt.execute(String.format(create, 1));
            stmt.addBatch(String.format(create, 2));
            stmt.executeBatch();
            // Both the NULL into the not-null name of table h2, created through the batch path,
            // and the duplicate id 1 into h1 succeed only if hibernate mode removed the
            // constraints for both execute and executeBatch.
            stmt.executeUpdate("insert into h2 values (1, null)");
            stmt.executeUpdate("insert into h1 values (1, 'a')");
            stmt.executeUpdate("insert into h1 values (1, null)");
            ResultSet rs = stmt.executeQuery("select id from h1");
            assertInstanceOf(DialectHibernateResultSet.class, rs);
            // H2 upper-cases the unquoted id, so the label is ID, and the quoted form "ID" must
            // resolve to column 1.
            assertEquals(1, rs.findColumn("\"ID\""));
        }
        try (Connection conn = connect())
        {
            Statement stmt = conn.createStatement();
            stmt.execute(String.format(create, 3));
            stmt.executeUpdate("insert into h3 values (1, 'a')");
            // Without hibernate mode the primary key on h3 stays, and the duplicate id fails.
            assertThrows(SQLException.class, () -> stmt.executeUpdate("insert into h3 values (1, 'b')"));
        }
    }
}
