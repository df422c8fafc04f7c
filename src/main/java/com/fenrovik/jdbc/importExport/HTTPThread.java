package com.fenrovik.jdbc.importExport;

import com.fenrovik.jdbc.DebugLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Serves one http request of the database server on an HttpPush:
 * GET sends the local file, PUT writes the received data to the local file.
 */
public class HTTPThread extends Thread {

    private final HttpPush hp;
    private final String file;
    private final String cookie;
    private final DebugLog log;
    private final PrintStream out;
    private final PrintStream err;

    /**
     * The first exception of run(), rethrown by checkForErrors.
     */
    private volatile Throwable error = null;

    /**
     * Constructor for the http thread.
     * @param hp
     *   The connection to serve; it is not closed by the thread.
     * @param file
     *   The local file to send or write.
     * @param cookie
     *   The file name the server asks for, the expected path is "/" + cookie.
     * @param log
     *   Debug log, may be null.
     * @param out
     *   Stream for progress lines, may be null.
     * @param err
     *   Stream for error lines, may be null.
     */
    public HTTPThread(HttpPush hp, String file, String cookie, DebugLog log, PrintStream out, PrintStream err)
    {
        super("HTTPThread");
        setDaemon(true);
        this.hp = hp;
        this.file = file;
        this.cookie = cookie;
        this.log = log;
        this.out = out;
        this.err = err;
    }

    /**
     * Throws the exception the thread ran into, if any.
     */
    public void checkForErrors() throws IOException
    {
        Throwable t = error;
        if (t == null)
        {
            return;
        }
        if (t instanceof IOException)
        {
            throw (IOException) t;
        }
        throw new IOException(t.toString(), t);
    }

    public void run()
    {
        try
        {
            serve();
        }
        catch (Throwable t)
        {
            keepError(t);
            logErr(t);
        }
    }

    /**
     * Reads one request and answers it.
     */
    private void serve() throws IOException
    {
        InputStream in = new BufferedInputStream(hp.getInputStream());
        OutputStream os = new BufferedOutputStream(hp.getOutputStream());

        String requestLine = readLine(in);
        if (requestLine == null)
        {
            throw new EOFException("Connection closed before an http request arrived");
        }
        logOut("HTTP request: " + requestLine);
        String[] parts = requestLine.trim().split("\\s+");
        if (parts.length < 2)
        {
            throw new IOException("Malformed http request line: " + requestLine);
        }
        String method = parts[0].toUpperCase(Locale.ROOT);
        String path = parts[1];

        Map<String, String> headers = new HashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty())
        {
            int colon = line.indexOf(':');
            if (colon > 0)
            {
                String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                String value = line.substring(colon + 1).trim();
                // repeated headers are joined with commas
                headers.merge(name, value, (a, b) -> a + ", " + b);
            }
        }
        if (line == null)
        {
            throw new EOFException("Connection closed within the http request headers");
        }

        if (!path.equals("/" + cookie))
        {
            sendEmptyResponse(os, "404 Not Found");
            throw new IOException("Unknown path requested: " + path);
        }

        if (method.equals("GET"))
        {
            sendFile(os);
        }
        else if (method.equals("PUT"))
        {
            receiveFile(in, os, headers);
        }
        else
        {
            sendEmptyResponse(os, "405 Method Not Allowed");
            throw new IOException("Unsupported http method: " + method);
        }
    }

    /**
     * Answers a GET: the file as chunked body.
     */
    private void sendFile(OutputStream os) throws IOException
    {
        HttpPushTool.PushFile pf;
        try
        {
            pf = new HttpPushTool.PushFile(file);
        }
        catch (IOException e)
        {
            sendEmptyResponse(os, "500 Internal Server Error");
            throw e;
        }
        long total = 0;
        try
        {
            writeAscii(os, "HTTP/1.1 200 OK\r\n"
                    + "Transfer-Encoding: chunked\r\n"
                    + "Connection: close\r\n"
                    + "\r\n");
            logOut("Sending file " + file);
            while (pf.hasMoreElements())
            {
                int n = pf.nextElement();
                if (n <= 0)
                {
                    // an empty chunk would end the body
                    continue;
                }
                writeAscii(os, Integer.toHexString(n) + "\r\n");
                os.write(pf.getBuffer(), 0, n);
                writeAscii(os, "\r\n");
                total += n;
            }
            writeAscii(os, "0\r\n\r\n");
            os.flush();
        }
        finally
        {
            pf.close();
        }
        logOut("Sent " + total + " bytes");
    }

    /**
     * Answers a PUT: the body is written to the file.
     */
    private void receiveFile(InputStream in, OutputStream os, Map<String, String> headers) throws IOException
    {
        HttpPushTool.PullFile pf;
        try
        {
            pf = new HttpPushTool.PullFile(file, false);
        }
        catch (IOException e)
        {
            sendEmptyResponse(os, "500 Internal Server Error");
            throw e;
        }
        logOut("Receiving file " + file);
        long total;
        try
        {
            String cl = headers.get("content-length");
            if (cl != null)
            {
                long length;
                try
                {
                    length = Long.parseLong(cl.trim());
                }
                catch (NumberFormatException e)
                {
                    throw new IOException("Bad Content-Length: " + cl);
                }
                copy(in, pf, length);
                total = length;
            }
            else
            {
                total = copy(in, pf, -1);
            }
        }
        finally
        {
            pf.close();
        }
        logOut("Received " + total + " bytes");
        sendEmptyResponse(os, "200 OK");
    }

    /**
     * Copies length bytes (all up to the end of the stream if length is negative) into the file.
     * @return the number of bytes copied
     */
    private static long copy(InputStream in, HttpPushTool.PullFile pf, long length) throws IOException
    {
        byte[] buf = new byte[128 * 128];
        long done = 0;
        while (length < 0 || done < length)
        {
            int want = length < 0 ? buf.length : (int) Math.min(buf.length, length - done);
            int n = in.read(buf, 0, want);
            if (n < 0)
            {
                if (length < 0)
                {
                    break;
                }
                throw new EOFException("Connection closed after " + done + " of " + length + " bytes");
            }
            pf.putBuffer(buf, n);
            done += n;
        }
        return done;
    }

    /**
     * Reads a line ending in CRLF (a lone LF is accepted too), without the line end.
     * @return null at the end of the stream before any byte
     */
    private static String readLine(InputStream in) throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1)
        {
            if (c == '\n')
            {
                byte[] b = line.toByteArray();
                int len = b.length;
                if (len > 0 && b[len - 1] == '\r')
                {
                    len--;
                }
                return new String(b, 0, len, StandardCharsets.ISO_8859_1);
            }
            line.write(c);
        }
        if (line.size() == 0)
        {
            return null;
        }
        throw new EOFException("Connection closed within an http line");
    }

    private void sendEmptyResponse(OutputStream os, String status) throws IOException
    {
        logOut("HTTP response: " + status);
        writeAscii(os, "HTTP/1.1 " + status + "\r\n"
                + "Content-Length: 0\r\n"
                + "Connection: close\r\n"
                + "\r\n");
        os.flush();
    }

    private static void writeAscii(OutputStream os, String s) throws IOException
    {
        os.write(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    private synchronized void keepError(Throwable t)
    {
        if (error == null)
        {
            error = t;
        }
    }

    private void logOut(String line)
    {
        if (log != null)
        {
            log.log(line);
        }
        if (out != null)
        {
            out.println(line);
        }
    }

    private void logErr(Throwable t)
    {
        if (log != null)
        {
            log.log(t);
        }
        if (err != null)
        {
            t.printStackTrace(err);
        }
    }
}
