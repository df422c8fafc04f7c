/*
 * Writes timestamped lines and exception stack traces to one UTF-8 file per instance, named after
 * its creation time to the millisecond; both log methods lock the same object, so a trace stays
 * next to its heading line.
 */
package com.fenrovik.jdbc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The driver's debug log: a file in the given directory, each line with its time.
 */
public class DebugLog
{
    private final PrintStream out;

    public DebugLog(String directory) throws IOException
    {
        String name = "fenrovik_jdbc_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".log";
        // Opened in append mode with autoflush, so each println reaches the file at once, and a
        // name clash appends to the existing file.
        out = new PrintStream(new FileOutputStream(new File(directory, name), true), true, "UTF-8");
    }

    public synchronized void log(String message)
    {
        out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + message);
    }

    public synchronized void log(Throwable t)
    {
        log(t.toString());
        t.printStackTrace(out);
    }

    public void close()
    {
        out.close();
    }
}
