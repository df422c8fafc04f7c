// A stand-in for the database server's IMPORT and EXPORT, for tests only: part of the stand-in
// server that hands the SQL to an embedded H2 database. It is not the real server.
package com.fenrovik.jdbc;

import java.io.*;
import java.net.Socket;
import java.net.URI;
import java.net.http.*;
import java.security.cert.X509Certificate;
import java.sql.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.net.ssl.*;
import org.apache.commons.compress.compressors.bzip2.*;

/**
 * IMPORT INTO t [(cols)] FROM CSV|FBV AT 'url' FILE 'name' GETs url/name; EXPORT t|(query) INTO ...
 * PUTs it. Names ending .gz or .bz2 are compressed; FBV fields are as wide as the SIZE options.
 */
class StandInTransfer
{
    static final Pattern TRANSFER = Pattern.compile("^\\s*(IMPORT|EXPORT)\\b", Pattern.CASE_INSENSITIVE);
    private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
    private static final String AT = "\\s+(CSV|FBV)\\s+AT\\s+'([^']*)'\\s+FILE\\s+'([^']*)'(.*)$";
    private static final Pattern IMPORT = Pattern.compile("^\\s*IMPORT\\s+INTO\\s+([^\\s(]+)\\s*(?:\\((.*?)\\))?\\s*FROM" + AT, FLAGS);
    private static final Pattern EXPORT = Pattern.compile("^\\s*EXPORT\\s+(?:\\((.*)\\)|([^\\s(]+))\\s*INTO" + AT, FLAGS);
    private static final Pattern FIELD = Pattern.compile("\\G(?:\"((?:[^\"]++|\"\")*+)\"|([^,\"\r\n]*+))(,|\r?\n|\\z)");
    private static HttpClient client;

    private final Connection h2;
    private final boolean csv;
    private final List<Integer> widths = new ArrayList<>();
    private final String file;
    private final URI uri;

    private StandInTransfer(Connection h2, Matcher m)
    {
        this.h2 = h2;
        csv = m.group(3).equalsIgnoreCase("CSV");
        file = m.group(5).toLowerCase(Locale.ROOT);
        uri = URI.create(m.group(4).replaceAll("/+$", "") + "/" + m.group(5));
        for (Matcher s = Pattern.compile("SIZE\\s*=\\s*(\\d+)", FLAGS).matcher(m.group(6)); s.find(); )
            widths.add(Integer.parseInt(s.group(1)));
    }

    static int run(Connection h2, String sql) throws Exception
    {
        Matcher m = IMPORT.matcher(sql);
        boolean load = m.matches();
        if (!load && !(m = EXPORT.matcher(sql)).matches())
            throw new SQLException("Syntax error in IMPORT or EXPORT statement", "42000");
        StandInTransfer t = new StandInTransfer(h2, m);
        String columns = m.group(2) == null ? "" : "(" + m.group(2) + ")";
        String query = !load ? (m.group(1) != null ? m.group(1) : "SELECT * FROM " + m.group(2))
                : "SELECT " + (columns.isEmpty() ? "*" : m.group(2)) + " FROM " + m.group(1) + " WHERE 1=0";
        // a missing table fails here, before any HTTP request
        try (Statement s = h2.createStatement(); ResultSet rs = s.executeQuery(query))
        {
            int n = rs.getMetaData().getColumnCount();
            if (!t.csv && t.widths.size() != n)
                throw new SQLException("FBV needs a SIZE for each of the " + n + " columns", "42000");
            return load ? t.load("INSERT INTO " + m.group(1) + columns + " VALUES (" + "?,".repeat(n - 1) + "?)") : t.save(rs, n);
        }
        catch (IOException | InterruptedException e)
        {
            throw new SQLException("Transfer failed: " + e, "ETL01", e);
        }
    }

    private static <T> HttpResponse<T> send(HttpRequest.Builder request, HttpResponse.BodyHandler<T> handler) throws Exception
    {
        HttpResponse<T> r = client().send(request.build(), handler);
        if (r.statusCode() != 200)
            throw new SQLException("HTTP status " + r.statusCode() + " for " + r.uri(), "ETL01");
        return r;
    }

    private int load(String insert) throws Exception
    {
        try (PreparedStatement ps = h2.prepareStatement(insert);
                InputStream body = send(HttpRequest.newBuilder(uri), HttpResponse.BodyHandlers.ofInputStream()).body())
        {
            InputStream data = file.endsWith(".gz") ? new GZIPInputStream(body) : file.endsWith(".bz2") ? new BZip2CompressorInputStream(body) : body;
            List<List<String>> rows = parse(new String(data.readAllBytes(), "UTF-8"));
            for (List<String> row : rows)
            {
                ps.clearParameters();
                for (int i = 0; i < row.size(); i++)
                    ps.setString(i + 1, row.get(i));
                ps.executeUpdate();
            }
            return rows.size();
        }
    }

    private int save(ResultSet rs, int n) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int rows = 0;
        try (Writer w = new OutputStreamWriter(file.endsWith(".gz") ? new GZIPOutputStream(bytes)
                : file.endsWith(".bz2") ? new BZip2CompressorOutputStream(bytes) : bytes, "UTF-8"))
        {
            for (; rs.next(); rows++)
            {
                for (int i = 1; i <= n; i++)
                {
                    String v = rs.getString(i);
                    if (csv && v != null && (v.isEmpty() || v.matches("(?s).*[,\"\r\n].*")))
                        v = '"' + v.replace("\"", "\"\"") + '"';
                    else if (!csv && (v = v == null ? "" : v).length() > widths.get(i - 1))
                        throw new SQLException("Value too wide for FBV column " + i, "22001");
                    w.write(csv ? (i > 1 ? "," : "") + (v == null ? "" : v) : v + " ".repeat(widths.get(i - 1) - v.length()));
                }
                w.write('\n');
            }
        }
        send(HttpRequest.newBuilder(uri).PUT(HttpRequest.BodyPublishers.ofByteArray(bytes.toByteArray())),
                HttpResponse.BodyHandlers.discarding());
        return rows;
    }

    // an empty unquoted CSV field and a blank FBV field are NULL
    private List<List<String>> parse(String text) throws SQLException
    {
        List<List<String>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        int at = 0;
        for (Matcher f = FIELD.matcher(text); csv && (at < text.length() || !row.isEmpty()) && f.find(); at = f.end())
        {
            row.add(f.group(1) != null ? f.group(1).replace("\"\"", "\"") : f.group(2).isEmpty() ? null : f.group(2));
            if (!f.group(3).equals(","))
            {
                rows.add(row);
                row = new ArrayList<>();
            }
        }
        if (csv && at < text.length())
            throw new SQLException("Bad CSV data at character " + at, "22000");
        for (String line : csv ? List.<String>of() : text.lines().toList())
        {
            rows.add(row = new ArrayList<>());
            int start = 0;
            for (int width : widths)
            {
                String v = line.substring(Math.min(start, line.length()), Math.min(start += width, line.length())).trim();
                row.add(v.isEmpty() ? null : v);
            }
        }
        return rows;
    }

    // one HTTP/1.1 client for all transfers; over https it trusts every certificate
    private static synchronized HttpClient client() throws Exception
    {
        if (client == null)
        {
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, new TrustManager[] { new X509ExtendedTrustManager()
            {
                public void checkClientTrusted(X509Certificate[] c, String t) { }
                public void checkServerTrusted(X509Certificate[] c, String t) { }
                public void checkClientTrusted(X509Certificate[] c, String t, Socket s) { }
                public void checkServerTrusted(X509Certificate[] c, String t, Socket s) { }
                public void checkClientTrusted(X509Certificate[] c, String t, SSLEngine e) { }
                public void checkServerTrusted(X509Certificate[] c, String t, SSLEngine e) { }
                public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
            } }, null);
            client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).sslContext(ssl).build();
        }
        return client;
    }
}
