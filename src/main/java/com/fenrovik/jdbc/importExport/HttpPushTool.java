package com.fenrovik.jdbc.importExport;

import com.fenrovik.jdbc.ClusterNode;
import com.fenrovik.jdbc.DebugLog;
import com.fenrovik.jdbc.EXAConnection;
import com.fenrovik.jdbc.EXADriver;
import com.fenrovik.jdbc.TextUtil;
import com.fenrovik.jdbc.Translator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites IMPORT/EXPORT statements on LOCAL files so that the data is
 * transferred through an http(s) connection with the exasolution server.
 * Can also be used standalone.
 */
public class HttpPushTool {
    
    final String sql;
    final HttpPush hp;
    final String file;
    final String cookie;
    final DebugLog log;
    final PrintStream logPrinterOut;
    final PrintStream logPrinterErr;
    HTTPThread hpt = null;

    /**
     * Starts the transfer thread at once, so hp must already be connected; the thread is running
     * before the caller executes the SQL.
     */
    public HttpPushTool(HttpPush hp, String sql, String file, String cookie, DebugLog log, PrintStream logPrinterOut, PrintStream logPrinterErr)
    {
		this.sql = sql;
        this.hp = hp;
        this.file = file;
        this.cookie = cookie;
        this.log = log;
        this.logPrinterOut = logPrinterOut;
        this.logPrinterErr = logPrinterErr;
        hpt = new HTTPThread(hp, file, cookie, log, logPrinterOut, logPrinterErr);
        hpt.start();
    }
    
    /**
     * A class to read the PushFile.
     */
	public static class PushFile implements HttpPush.PushFileInterface
    {
        private FileInputStream fin = null;
        /**
         * 128 * 128 = 16384 bytes per chunk.
         */
        private byte[] buffer = new byte[128 * 128];
        private int buffer_full = 0;
        private boolean eof = false;
        
        public void close() throws IOException
        {
            if (null != fin)
            {
                fin.close();
            }
        }
        
        
        /**
         * Constructor for the pushfile.
         * This will get ready to read the file in.
         * @param filename
         *   The name of the file to read in.
         */
        public PushFile(String filename) throws IOException
        {
            fin = new FileInputStream(new File(filename));
        }

        
        /**
         * Function to get the buffer data that was read in
         * by the last call to "hasMoreElements"
         */
        public byte[] getBuffer()
        {
            return buffer;
        }


        /**
         * Function to read the next chunk of data from the file.
         * @return
         *   The return will be true if there was more to read
         *   and false if they reached the end.
         */
        public boolean hasMoreElements() throws IOException
        {
            // Each call reads a new chunk over the old one, so getBuffer and nextElement must be
            // used before the next call. At end of file buffer_full becomes -1.
            buffer_full = fin.read(buffer);
            
            return (buffer_full != -1);
        }


        /**
         * Function to return the number of elements read.
         */
        public int nextElement() { return buffer_full; }



        /**
         * Closes the file if the caller never did.
         */
        protected void finalize() throws Throwable
        {
            try
            {
                close();
            }
            finally
            {
                super.finalize();
            }
            
        }
    }

    /**
     * A class to write to the PullFile
     */
    public static class PullFile implements HttpPush.PullFileInterface
    {
        private FileOutputStream fout = null;
        private byte[] buffer = new byte[128 * 128];

        
        /**
         * Contructor to set up the pull file.
         * @param filename
         *   The filename to open.
         * @param append
         *   Whether to append to the file.
         */
        public PullFile(String filename, boolean append) throws IOException
        {
            // With append false an existing file is truncated.
            fout = new FileOutputStream(new File(filename), append);
        }

        
        /**
         * Function to put a buffer in to the file.
         * @param buf
         *   The buffer to put out.
         * @param count
         *   How much to put out.
         */
        public void putBuffer(byte[] buf, int count) throws IOException
        {
            // Only the first count bytes are written because the buffer may be partly filled.
            fout.write(buf, 0, count);
        }


        /**
         * Function to close the file.
         */
        public void close() throws IOException
        {
            if (fout != null)
            {
                fout.close();
            }
        }
    }


    /**
     * Function to send the normal print lines.
     * @params line
     *   The line to send to the output.
     */
    public void logOut(String line)
    {
        if (log != null)
        {
            log.log(line);
        }
        if (logPrinterOut != null)
        {
            logPrinterOut.println(line);
        }
    }
    


    /**
     * Function to send the error print lines.
     * @params line
     *   The line to send to the output.
     */
    public void logErr(String line)
    {
        if (log != null)
        {
            log.log(line);
        }
        if (logPrinterErr != null)
        {
            logPrinterErr.println(line);
        }
    }



    /**
     * Function to print out the stack trace in the error stream.
     * @param t
     *   The stack trace information to print out.
     */
    public void logErr(Throwable t)
    {
        if (log != null)
        {
            log.log(t);
        }
        if (logPrinterErr != null)
        {
            t.printStackTrace(logPrinterErr);
        }
    }



    // patterns for match and group syntax in SQL statement
    static final Pattern impexpPattern; // for match with SQL to make sure it's one we want to handle

    static final Pattern impPatternCsv;
    static final Pattern impsPatternCsv;
    static final Pattern expPatternCsv;
    static final Pattern expsPatternCsv;

    static final Pattern impPatternFbv;
    static final Pattern impsPatternFbv;
    static final Pattern expPatternFbv;
    static final Pattern expsPatternFbv;

    static {
        // use DOTALL flag so regex '.' matches newlines
        
        // beware that in the written patterns backslash \ is an escape character,so
        // backslash characters have to be escaped by a double backslash in the string.
        String secure = "SECURE\\s+";

        // open paren and whitespace can interleave and be in any order
        String impCsv = "^\\s*IMPORT[\\s\\(]+.+(LOCAL\\s+CSV\\s+FILE\\s+'([^']+?)').*$";
        // The non-secure patterns need CSV or FBV right after LOCAL, so they never match the
        // SECURE form and vice versa.
        String impsCsv = "^\\s*IMPORT[\\s\\(]+.+(LOCAL\\s+"+secure+"CSV\\s+FILE\\s+'([^']+?)').*$";
        String expCsv = "^\\s*EXPORT[\\s\\(]+.+(LOCAL\\s+CSV\\s+FILE\\s+'([^']+?)').*$";
        String expsCsv = "^\\s*EXPORT[\\s\\(]+.+(LOCAL\\s+"+secure+"CSV\\s+FILE\\s+'([^']+?)').*$";
        
        String impFbv = "^\\s*IMPORT[\\s\\(]+.+(LOCAL\\s+FBV\\s+FILE\\s+'([^']+?)').*$";
        String impsFbv = "^\\s*IMPORT[\\s\\(]+.+(LOCAL\\s+"+secure+"FBV\\s+FILE\\s+'([^']+?)').*$";
        String expFbv = "^\\s*EXPORT[\\s\\(]+.+(LOCAL\\s+FBV\\s+FILE\\s+'([^']+?)').*$";
        String expsFbv = "^\\s*EXPORT[\\s\\(]+.+(LOCAL\\s+"+secure+"FBV\\s+FILE\\s+'([^']+?)').*$";

        // DOTALL lets statements span several lines, and CASE_INSENSITIVE accepts lower-case
        // keywords.
        impexpPattern = Pattern.compile(
                "^\\s*(IMPORT|EXPORT).*", 
                Pattern.CASE_INSENSITIVE|Pattern.DOTALL);

        impPatternCsv = Pattern.compile(
                impCsv, 
                Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
        impsPatternCsv = Pattern.compile(
                impsCsv, 
                Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
        expPatternCsv = Pattern.compile(
                expCsv, 
                Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
        expsPatternCsv = Pattern.compile(
                expsCsv,
                Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
        
        impPatternFbv = Pattern.compile(
                impFbv, 
                Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
        impsPatternFbv = Pattern.compile(
                impsFbv, 
                Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
        expPatternFbv = Pattern.compile(
                expFbv, 
                Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
        expsPatternFbv = Pattern.compile(
                expsFbv,
                Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
    }


    /**
     * Will look at the command to be executed.
     * Checks whether the sql command is an import or export command on a LOCAL file.
     * If it is, the file reference is replaced by an http(s) address served by this tool.
     * 
     * Beware! returns null if the command isn't a matching import or export.
     * 
     * @command - sql command
     * @clusterNodes - list of cluster nodes to connect to
     * @return HttpPushTool instance...can get access to the transformed sql from that.
     * @throws IOException if no connection to any cluster node could be made
     * @throws SQLException if no cluster nodes are known
     */
    public static HttpPushTool transformCommand(String command, Vector clusterNodes) throws IOException, SQLException {
        return transformCommand(command, clusterNodes, null, null, null);
    }


    /**
     * A variation that can write to the output and
     * error streams.
     * @param out
     *   The stream to write output statements to.
     * @param err
     *   The stream to write error statements to.
     */
    public static HttpPushTool transformCommand(String command, Vector clusterNodes, PrintStream out, PrintStream err) throws IOException, SQLException {
        return transformCommand(command, clusterNodes, null, out, err);
    }


    /**
     * Logs to the DebugLog only, with no print streams.
     */
    public static HttpPushTool transformCommand(String command, Vector clusterNodes, DebugLog log) throws IOException, SQLException {
        return transformCommand(command, clusterNodes, log, null, null);
    }

    
    /**
     * The same function as above but this one also specifies a debuglog that it should write to.
     */
    public static HttpPushTool transformCommand(String command, Vector clusterNodes, DebugLog log, PrintStream logPrinterOut, PrintStream logPrinterErr) throws IOException, SQLException {
        // Match and then index into the "groups" to extract substrings.
        String prefix;
        String suffix;

        // This check runs before comments are removed, so IMPORT or EXPORT must be the first
        // non-whitespace text of the command.
        if (impexpPattern.matcher(command).matches()) {
        	command = TextUtil.removeAllSQLComments(command);
        } else {
            // Command isn't IMPORT or EXPORT...
            return null;
        }
        
        // FILE is required for both import and export so it must be found by the patterns...
        Matcher impCsvMatcher = impPatternCsv.matcher(command);
        Matcher impsCsvMatcher = impsPatternCsv.matcher(command);
        Matcher expCsvMatcher = expPatternCsv.matcher(command);
        Matcher expsCsvMatcher = expsPatternCsv.matcher(command);
        
        Matcher impFbvMatcher = impPatternFbv.matcher(command);
        Matcher impsFbvMatcher = impsPatternFbv.matcher(command);
        Matcher expFbvMatcher = expPatternFbv.matcher(command);
        Matcher expsFbvMatcher = expsPatternFbv.matcher(command);

		boolean isSecure, isCsv;
		Matcher ioFileMatcher;

		int localClauseStart;
		int localClauseEnd;
		String filePath;
        
        // The patterns are tried in this order and the first match decides the secure and format
        // flags.
        if (impCsvMatcher.matches()) {
        	ioFileMatcher = impCsvMatcher;
    		isSecure = false;
    		isCsv = true;
		} else if (impFbvMatcher.matches()) {
    		ioFileMatcher = impFbvMatcher;
    		isSecure = false;
    		isCsv = false;
		} else if (impsCsvMatcher.matches()) {
    		ioFileMatcher = impsCsvMatcher;
    		isSecure = true;
    		isCsv = true;
		} else if (impsFbvMatcher.matches()) {
    		ioFileMatcher = impsFbvMatcher;
    		isSecure = true;
    		isCsv = false;
		} else if (expCsvMatcher.matches()) {
    		ioFileMatcher = expCsvMatcher;
    		isSecure = false;
    		isCsv = true;
		} else if (expFbvMatcher.matches()) {
    		ioFileMatcher = expFbvMatcher;
    		isSecure = false;
    		isCsv = false;
		} else if (expsCsvMatcher.matches()) {
    		ioFileMatcher = expsCsvMatcher;
    		isSecure = true;
    		isCsv = true;
		} else if (expsFbvMatcher.matches()) {
    		ioFileMatcher = expsFbvMatcher;
    		isSecure = true;
    		isCsv = false;
		} else {
			return null;
		}
		// Group 1 is the LOCAL clause that is replaced. Example: for "IMPORT INTO t FROM LOCAL CSV
		// FILE 'a.csv'" it spans 19 to 41, so prefix is "IMPORT INTO t FROM " and suffix is empty.
		localClauseEnd = ioFileMatcher.end(1);
		localClauseStart = localClauseEnd - ioFileMatcher.group(1).length();
		filePath = ioFileMatcher.group(2);
		
		
		
        // Checked only after matching, so commands that are not LOCAL imports or exports return
        // null even without nodes. An empty vector passes here and fails below with IOException.
        if (null == clusterNodes) {
            throw new SQLException("Cannot connect, no hosts known.");
        }
    
        // generate a long synthetic filename
        String cookie = UUID.randomUUID().toString();
        
        // The extension check ignores case, so "data.CSV.GZ" yields a cookie ending in ".gz"; the
        // substituted name keeps the local file's compression extension.
        if (filePath.toLowerCase().endsWith(".gz")) {
        	cookie += ".gz";
        }
        else if (filePath.toLowerCase().endsWith(".bz2")) {
        	cookie += ".bz2";
        }
        if (log!=null) log.log(Translator.UseCookie(cookie));
        if (logPrinterOut!=null) logPrinterOut.println(Translator.UseCookie(cookie));
    
        prefix = command.substring(0, localClauseStart);
        if (localClauseEnd >= command.length()) {
        	 suffix="";
        }
        else {	
        	 suffix = command.substring(localClauseEnd, command.length());
        }
    
        if (log!=null) log.log(Translator.File(filePath));
        if (logPrinterOut!=null) logPrinterOut.println(Translator.File(filePath));
    
        // try to connect to a random host in list of addresses, first winner keeps socket
        Socket localHttpSocket = null;
    
        // Works on a shuffled copy, so the caller's vector keeps its order and nodes are tried in
        // random order. Any exception just moves on to the next node; if all fail, an IOException
        // names the command.
        Vector v = (Vector)clusterNodes.clone();
        Collections.shuffle(v);
        Enumeration i = v.elements();
        while(localHttpSocket == null && i.hasMoreElements()) {
            ClusterNode cn = (ClusterNode)i.nextElement();
            try {
                localHttpSocket = new Socket(cn.GetHost(), cn.GetPort());
            } catch(Exception e) {
                localHttpSocket = null;
            }
        }
        if(localHttpSocket == null) {
            if (log!=null) log.log(Translator.Connect_failed());
            if (logPrinterErr!=null) logPrinterErr.println(Translator.Connect_failed());
            throw new IOException(Translator.Connect_for_SQL_failed(command));
        }

        HttpPush httpPush = new HttpPush(localHttpSocket, filePath, cookie, isSecure, true);
    
        // The address written into the SQL comes from httpPush, not from the chosen cluster node.
        String localHttpHost = httpPush.getRemoteHost();
        int localHttpPort = httpPush.getRemotePort();
    
        if (!isSecure)
        { // http (csv or fbv)
            command = prefix + (isCsv?"CSV ":"FBV ") +"AT 'http://" + localHttpHost + ":" + localHttpPort + "' FILE '" + cookie + "'" + suffix;
        }
        else
        { // https (csv or fbv)
            command = prefix + (isCsv?"CSV ":"FBV ") +"AT 'https://" + localHttpHost + ":" + localHttpPort + "' FILE '" + cookie + "'" + suffix;
        }
    
        // The constructor starts the transfer thread, so it is already waiting before the
        // rewritten SQL runs.
        return new HttpPushTool(httpPush, command, filePath, cookie, log, logPrinterOut, logPrinterErr);
    }    
    
    
    /**
     * Expects host, user, password and SQL; any other count exits with status 1.
     */
    public static void main(String argv[]) throws Exception {
        if(argv.length != 4) {
            System.err.println(Translator.UsageHttpPushTool());
            System.exit(1);
        }
        String host = argv[0];
        String user = argv[1];
        String pass = argv[2];
        String sql = argv[3];

        // spawn a jdbc connection
        EXADriver ed = new EXADriver();

        Properties info = new java.util.Properties();
        info.put("fetchsize", "1000");
        info.put("connecttimeout", "50000000");
        // Autocommit is off, so the explicit commit after executeUpdate is what makes the import
        // persist.
        info.put("autocommit", Boolean.FALSE);
        info.put("user", user);
        info.put("password", pass);
        info.put("clientname","HttpPushTool");
        info.put("clientversion", "1.0");
        
        EXAConnection conn = (EXAConnection)ed.connect("jdbc:exa:"+host, info);
        
        HttpPushTool hpt = transformCommand(sql, conn.getClusterNodesVector(), System.out, System.err);
        if (hpt==null) {
        	System.err.println(Translator.UnsupportedSQLCommand());
            System.exit(1);
        }
        
        Statement stmt = conn.createStatement();
        System.out.println(Translator.Execute_SQL(hpt.getSQL()));
        try {
            // Run the update here
            stmt.executeUpdate(hpt.getSQL());
            conn.commit();
        } finally {
            stmt.close();
            hpt.close();
        }
        // Waits for the transfer thread to finish after the tool is closed.
        hpt.getPushThread().join();
    }



    /**
     * Function to close the tool.
     * Will also close the writing by the HTTP
     * tool.
     */
    public void close() throws IOException
    {
        // Closes only the HttpPush; the thread itself is not stopped here.
        hp.close();
    }



    /**
     * Getter for the writting HttpThread object.
     * @return 
     *   The HttpThread object being used.
     */
     private Thread getPushThread()
     {
         return hpt;
     }
    
    /**
     * Returns the transformed SQL statement.
     * @return <String>
     *   The returned string should be able to
     *   be executed in exasolution without any problems to read 
     *   from the file and write to or the other way around.
     */
    public String getSQL()
    {
        return sql;
    }

    /**
     * Will check the pulling and pushing HTTP objects
     * for any errors.  This will be thrown for anything that may be raised
     * when the HTTP objects are running.
     */
    public void checkForErrors() throws IOException
    {
        // Check the push Http for errors.
        hpt.checkForErrors();
    }
}
