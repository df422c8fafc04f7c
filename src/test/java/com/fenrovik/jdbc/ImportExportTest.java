/*
 * Exercises the driver's IMPORT and EXPORT support against StandInServer. Local CSV and FBV files,
 * plain and compressed, go through Statement calls and batches, and HttpPushTool.transformCommand
 * is checked for how it rewrites LOCAL commands into ones with an AT URL. HttpPullTool runs on a
 * thread as the HTTP end that the server writes to or reads from, and HttpPushTool runs in a child
 * JVM with the current class path. Every file lives in the per-test temporary dir, written by
 * file(), and table contents are compared through the compact string built by rows().
 */
package com.fenrovik.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import com.fenrovik.jdbc.importExport.HttpPullTool;
import com.fenrovik.jdbc.importExport.HttpPushTool;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportExportTest extends StandInTestBase
{
    /**
     * Three CSV rows whose read-back form is known: the quoted field keeps its comma as part of
     * the name, and the empty second field of row 2 imports as NULL. Exporting the imported table
     * must give these exact bytes back, so the export has to quote a field that contains a comma
     * and write NULL as an empty field.
     */
    static final String ROWS = "1,\"a,b\"\n2,\n3,c\n";

    @TempDir
    Path dir;

    /**
     * Writes content to a file of the given name in the temporary dir and returns its path, which
     * callers splice into the quoted file name of an IMPORT.
     */
    String file(String name, String content) throws IOException
    {
        Path p = dir.resolve(name);
        Files.writeString(p, content);
        return p.toString();
    }

    /**
     * Renders a table as id:name pairs ordered by id, each followed by a space. Columns 1 and 2
     * are read by position, so the table must start with the id and then the name. A NULL name is
     * appended as the text null, so ROWS once imported gives 1:a,b 2:null 3:c with a trailing
     * space.
     */
    static String rows(Statement stmt, String table) throws SQLException
    {
        StringBuilder all = new StringBuilder();
        ResultSet rs = stmt.executeQuery("SELECT * FROM " + table + " ORDER BY id");
        while (rs.next())
            all.append(rs.getInt(1)).append(':').append(rs.getString(2)).append(' ');
        return all.toString();
    }

    @Test
    void importsAndExportsLocalFilesThroughStatements() throws Exception
    {
        try (Connection conn = connect(); Statement stmt = conn.createStatement())
        {
            stmt.execute("CREATE TABLE ie (id INT, name VARCHAR(9))");
            // executeUpdate returns the count of imported rows, here the three rows of ROWS.
            assertEquals(3, stmt.executeUpdate("IMPORT INTO ie FROM LOCAL CSV FILE '" + file("in.csv", ROWS) + "'"));
            assertEquals("1:a,b 2:null 3:c ", rows(stmt, "ie"));

            String out = dir.resolve("out.csv").toString();
            // An EXPORT yields no result set, so execute returns false and the exported row count
            // is read from getUpdateCount instead.
            assertFalse(stmt.execute("EXPORT (SELECT * FROM ie ORDER BY id) INTO LOCAL CSV FILE '" + out + "'"));
            assertEquals(3, stmt.getUpdateCount());
            assertEquals(ROWS, Files.readString(Path.of(out)));

            String fbv = dir.resolve("out.fbv.gz").toString();
            // The SECURE form goes over https, as the transform cases below show, and the .fbv.gz
            // name keeps its compression suffix; the import below repeats the SIZE options this
            // export was given.
            stmt.executeUpdate("EXPORT ie INTO LOCAL SECURE FBV FILE '" + fbv + "' (SIZE=2, SIZE=4)");
            stmt.execute("CREATE TABLE ie2 (id INT, name VARCHAR(9))");
            // Two imports in one batch give one count each; the comment placed between IMPORT and
            // INTO checks that the command is still recognized as a local import.
            stmt.addBatch("IMPORT INTO ie2 FROM LOCAL SECURE FBV FILE '" + fbv + "' (SIZE=2, SIZE=4)");
            stmt.addBatch("IMPORT /* again */ INTO ie2 FROM LOCAL CSV FILE '" + file("in2.csv", "4,d\n") + "'");
            assertArrayEquals(new int[] { 3, 1 }, stmt.executeBatch());
            assertEquals("1:a,b 2:null 3:c 4:d ", rows(stmt, "ie2"));

            // A gzip file written here by hand must be read back through its .gz suffix. The
            // export to a .bz2 name is then re-imported after the DELETE, so the final count of 5
            // (rows 1 to 4 plus row 5) proves the compressed round trip.
            Path gz = dir.resolve("in.csv.gz");
            try (GZIPOutputStream zip = new GZIPOutputStream(new FileOutputStream(gz.toFile())))
            {
                zip.write("5,e\n".getBytes());
            }
            stmt.executeUpdate("IMPORT INTO ie2 FROM LOCAL CSV FILE '" + gz + "'");
            String bz2 = dir.resolve("out.csv.bz2").toString();
            stmt.executeUpdate("EXPORT ie2 INTO LOCAL CSV FILE '" + bz2 + "'");
            stmt.execute("DELETE FROM ie2");
            assertEquals(5, stmt.executeUpdate("IMPORT INTO ie2 FROM LOCAL CSV FILE '" + bz2 + "'"));

            // Importing into a table that does not exist fails with a class 42 state. Its message
            // carries the command as rewritten for the server: the local path is replaced by an
            // http URL and a 36-character file name of hex digits and dashes.
            SQLException e = assertThrows(SQLException.class,
                    () -> stmt.execute("IMPORT INTO nowhere FROM LOCAL CSV FILE '" + file("x.csv", ROWS) + "'"));
            assertTrue(e.getSQLState().startsWith("42"));
            assertTrue(e.getMessage().matches("(?s).*AT 'http://[^']+' FILE '[-0-9a-f]{36}'.*"), e.getMessage());
            String missing = dir.resolve("missing.csv").toString();
            // A local file that does not exist must also make the statement fail.
            assertThrows(SQLException.class, () -> stmt.execute("IMPORT INTO ie FROM LOCAL CSV FILE '" + missing + "'"));
            // a failed push still closes its connection, so the stand-in's pipe ends
            for (int i = 0; i < 100 && pipes() > 0; i++)
                Thread.sleep(50);
            // The poll above waits at most 100 × 50 ms = 5 s for the threads copying pipe data in
            // StandInServer to end.
            assertEquals(0, pipes());
        }
    }

    @Test
    void transformCommandRewritesOnlyLocalImportsAndExports() throws Exception
    {
        // transformCommand takes a raw Vector of ClusterNode; one node pointing at the test server
        // is enough for the rewrite.
        Vector nodes = new Vector();
        nodes.add(new ClusterNode("127.0.0.1", server.getPort()));
        // Commands that are not IMPORT or EXPORT give null, meaning nothing to rewrite, and so do
        // ones that already name an AT URL instead of LOCAL. A local EXPORT with no node list
        // throws instead.
        assertNull(HttpPushTool.transformCommand("SELECT 1", nodes));
        assertNull(HttpPushTool.transformCommand("IMPORT INTO t FROM CSV AT 'http://h' FILE 'f'", nodes));
        assertThrows(SQLException.class, () -> HttpPushTool.transformCommand("EXPORT t INTO LOCAL CSV FILE 'f'", null));
        // Each case holds the input, the required start and the required end of the rewritten SQL.
        // LOCAL ... FILE becomes an AT URL, SECURE turns http into https, and options after the
        // file name stay. The compression suffix of the name is kept in lower case (.FBV.GZ ends
        // as .gz), and a trailing -- comment is dropped, leaving a space after the closing quote.
        String[][] cases = { { "import into t from local csv file 'a.csv' ROW SEPARATOR = 'LF'", "import into t from CSV AT 'http://", "' ROW SEPARATOR = 'LF'" },
                { "EXPORT t INTO LOCAL SECURE FBV FILE 'a.FBV.GZ'", "EXPORT t INTO FBV AT 'https://", ".gz'" },
                { "EXPORT (SELECT 1) INTO LOCAL SECURE CSV FILE 'a.bz2' -- c", "EXPORT (SELECT 1) INTO CSV AT 'https://", ".bz2' " } };
        for (String[] c : cases)
        {
            HttpPushTool push = HttpPushTool.transformCommand(c[0], nodes);
            assertTrue(push.getSQL().startsWith(c[1]), push.getSQL());
            assertTrue(push.getSQL().endsWith(c[2]), push.getSQL());
            // Each returned tool is closed once its SQL has been checked.
            push.close();
        }
    }

    @Test
    void pullToolServesOneServerTransfer() throws Exception
    {
        try (Connection conn = connect(); Statement stmt = conn.createStatement())
        {
            stmt.execute("CREATE TABLE pulled (id INT, name VARCHAR(9))");
            stmt.execute("INSERT INTO pulled VALUES (1, 'x')");
            String out = dir.resolve("pulled.csv").toString();
            int port = freePort();
            Thread tool = pullTool(port, out, "data.csv");
            stmt.execute("EXPORT pulled INTO CSV AT 'http://127.0.0.1:" + port + "' FILE 'data.csv'");
            // join waits up to 10 s for the tool to end after its one transfer before the file is
            // read.
            tool.join(10000);
            assertEquals("1,x\n", Files.readString(Path.of(out)));
            port = freePort();
            tool = pullTool(port, out, "data.csv");
            stmt.execute("IMPORT INTO pulled FROM CSV AT 'http://127.0.0.1:" + port + "' FILE 'data.csv'");
            tool.join(10000);
            assertEquals("1:x 1:x ", rows(stmt, "pulled"));

            port = freePort();
            tool = pullTool(port, out, "data.csv");
            // The request to the tool is forced to HTTP/1.1.
            HttpResponse<String> r = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build().send(
                    HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/other")).build(),
                    HttpResponse.BodyHandlers.ofString());
            assertEquals(404, r.statusCode());
        }
    }

    /**
     * Counts live threads whose stack currently holds a frame of StandInServer.copy. Each open
     * pipe runs one such copy per direction, so 0 means every pipe has ended.
     */
    static long pipes()
    {
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(
                f -> f.getClassName().equals(StandInServer.class.getName()) && f.getMethodName().equals("copy"))).count();
    }

    /**
     * Binds an ephemeral port and releases it at once, so the caller gets a port number that was
     * free a moment before.
     */
    static int freePort() throws IOException
    {
        try (ServerSocket s = new ServerSocket(0))
        {
            return s.getLocalPort();
        }
    }

    /**
     * Runs HttpPullTool.main on a new thread with the port, the local file and the name it serves.
     * An exception from main is rethrown unchecked and so ends only that thread. The 1 s sleep
     * gives the tool time to start listening before the caller sends the server a URL that points
     * at it.
     */
    static Thread pullTool(int port, String file, String cookie) throws InterruptedException
    {
        Thread tool = new Thread(() ->
        {
            try
            {
                HttpPullTool.main(new String[] { String.valueOf(port), file, cookie });
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        tool.start();
        Thread.sleep(1000);
        return tool;
    }

    /**
     * Runs HttpPushTool as a separate process using this JVM's java binary and class path, with
     * the given arguments after the class name. Its stderr is merged into stdout, and the call
     * waits for the process to end so that exitValue can be read at once.
     */
    static Process pushTool(String... args) throws Exception
    {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        String[] command = new String[args.length + 4];
        command[0] = java;
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = HttpPushTool.class.getName();
        System.arraycopy(args, 0, command, 4, args.length);
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        p.waitFor();
        return p;
    }

    @Test
    void pushToolRunsOneLocalImport() throws Exception
    {
        String host = "127.0.0.1:" + server.getPort();
        Process p = pushTool(host, "sys");
        assertEquals(1, p.exitValue());
        assertTrue(new String(p.getInputStream().readAllBytes()).contains("Usage: HttpPushTool"));
        p = pushTool(host, "sys", "secret", "SELECT 1");
        assertEquals(1, p.exitValue());
        assertTrue(new String(p.getInputStream().readAllBytes()).contains("UnsupportedSQLCommand"));
        try (Connection conn = connect(); Statement stmt = conn.createStatement())
        {
            stmt.execute("CREATE TABLE pushed (id INT, name VARCHAR(9))");
            p = pushTool(host, "sys", "secret", "IMPORT INTO pushed FROM LOCAL CSV FILE '" + file("p.csv", ROWS) + "'");
            assertEquals(0, p.exitValue(), new String(p.getInputStream().readAllBytes()));
            assertEquals("1:a,b 2:null 3:c ", rows(stmt, "pushed"));
        }
    }
}
