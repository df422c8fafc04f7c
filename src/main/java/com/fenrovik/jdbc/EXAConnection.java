/*
 * Opens a socket to the first cluster node that accepts and logs in with a two-step handshake.
 * After that, every exchange with the server goes through request, which sends one message, reads
 * its answer, throws any error in it and keeps its warnings in a chain. The connection properties
 * set autocommit, the dialect choice for statements, the answer timeout and the debug log before
 * login runs, because login reads them. The protocol version the server reports decides the string
 * encoding that both stream classes use. Commit and rollback run as SQL text, and many JDBC
 * methods throw instead of acting.
 */
package com.fenrovik.jdbc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;

/**
 * A session on the server, reached through one of the cluster nodes of the URL.
 */
public class EXAConnection implements java.sql.Connection, Protocol
{
    /** Both steps of the login use this command. */
    static final byte CMD_LOGIN = 1;

    /**
     * Null unless the debug property is "1"; every log call checks for that.
     */
    DebugLog debug;
    /**
     * True when the hibernate property is "1" or "true"; it picks the Dialect statement and result
     * set classes.
     */
    boolean hibernate;
    /**
     * ClusterNode entries in URL order; login tries them in this order.
     */
    Vector clusterNodes = new Vector();
    /**
     * Null while no node is connected; request refuses to send then, and closeSocket resets it.
     */
    Socket csocket;

    private InputStream in;
    private OutputStream out;
    private final Properties info;
    /**
     * Starts at the client's version, which decides the encoding of the first hello's strings;
     * each login then stores the server's version here.
     */
    private int protocolVersion = PROTOCOL_VERSION;
    /**
     * Incremented by nextSerialNumber; the first number handed out is 1.
     */
    private int serialNumber;
    /**
     * Taken from connecttimeout, 0 when the property is absent, and passed to every answer read.
     */
    private int timeout;
    /**
     * Local copy of the autocommit mode; it is sent at login and changed only after the server
     * accepts a new value.
     */
    private boolean autocommit;
    /**
     * Null until a login answer carries the TIMESTAMP_FORMAT attribute.
     */
    private String timestampFormat;
    /**
     * Head of the warning chain gathered from answers until clearWarnings.
     */
    private SQLWarning warnings;
    private boolean closed;

    /**
     * url is "jdbc:exa:HOST:PORT[,HOST:PORT...]".
     */
    EXAConnection(String url, Properties info) throws SQLException
    {
        this.info = info;
        // Each comma-separated entry splits at its last colon, so "jdbc:exa:h1:8563,h2:8563" gives
        // two nodes and a host such as "::1" keeps its inner colons. An entry without a colon, or
        // with a port that is not a number, throws an unchecked exception rather than an
        // SQLException.
        for (String node : url.substring("jdbc:exa:".length()).split(","))
        {
            int colon = node.lastIndexOf(':');
            clusterNodes.add(new ClusterNode(node.substring(0, colon).trim(), Integer.parseInt(node.substring(colon + 1).trim())));
        }
        String value = property("autocommit");
        // Autocommit is on by default; only "0", or "false" in any letter case, turns it off.
        autocommit = !("0".equals(value) || "false".equalsIgnoreCase(value));
        value = property("hibernate");
        hibernate = "1".equals(value) || "true".equalsIgnoreCase(value);
        value = property("connecttimeout");
        // A value that is not a number throws NumberFormatException.
        timeout = value == null ? 0 : Integer.parseInt(value);
        // Only the exact text "1" enables the log; "true" does not.
        if ("1".equals(property("debug")))
        {
            String dir = property("logdir");
            try
            {
                // logdir defaults to the working directory "."; a failure to open the file becomes
                // an SQLException.
                debug = new DebugLog(dir == null ? "." : dir);
            }
            catch (IOException e)
            {
                throw new SQLException(e.toString());
            }
        }
        // Runs last because it reads autocommit, timeout and debug, all set above.
        login();
    }

    /**
     * A property's value as text; HttpPushTool puts autocommit as a Boolean.
     */
    private String property(String key)
    {
        Object value = info.get(key);
        // toString makes values that are not Strings usable, e.g. Boolean.TRUE reads as "true".
        return value == null ? null : value.toString();
    }

    private void log(String message)
    {
        if (debug != null)
            debug.log("EXAConnection: " + message);
    }

    static String getEncoding(EXAConnection connection)
    {
        // A null connection counts as Unicode, so streams built without a connection use UTF-8.
        return connection == null || connection.protocolVersion >= VERSION_UNICODE ? "UTF-8" : "ISO-8859-1";
    }

    synchronized int nextSerialNumber()
    {
        // Synchronized so that concurrent callers never get the same number.
        return ++serialNumber;
    }

    /**
     * Connects to the first cluster node that answers and logs in: the server sends its protocol
     * version, its RSA key and the session's timestamp format; the password goes encoded.
     */
    private void login() throws SQLException
    {
        // Stops at the first socket that opens; refused nodes are only logged, and ConnectRefused
        // comes only when every node has failed.
        for (int i = 0; i < clusterNodes.size() && csocket == null; i++)
        {
            ClusterNode node = (ClusterNode) clusterNodes.get(i);
            try
            {
                csocket = new Socket(node.GetHost(), node.GetPort());
            }
            catch (IOException e)
            {
                log("Connecting to " + node.GetHost() + ":" + node.GetPort() + " failed: " + e);
            }
        }
        if (csocket == null)
            throw new ConnectRefused(Translator.Connect_failed());
        try
        {
            csocket.setKeepAlive(true);
            csocket.setTcpNoDelay(true);
            in = new BufferedInputStream(csocket.getInputStream());
            out = new BufferedOutputStream(csocket.getOutputStream());

            // The hello body holds the client protocol version, then the user, client name and
            // client version; String.valueOf turns a missing property into the text "null".
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            EXAOutputStream os = new EXAOutputStream(body, this);
            os.writeInt(PROTOCOL_VERSION);
            os.writeString(String.valueOf(property("user")));
            os.writeString(String.valueOf(property("clientname")));
            os.writeString(String.valueOf(property("clientversion")));
            OutMessage hello = new OutMessage(this, CMD_LOGIN);
            // Sent and read directly rather than through request, because this answer carries the
            // server's version and key, not results.
            hello.send(out, body);
            InMessage answer = new InMessage(this, in, timeout, hello.header.getSerialNumber());
            protocolVersion = answer.body.readInt();
            if (protocolVersion < MINIMAL_PROTOCOL_VERSION)
                throw new ProtocolException(Translator.Server_protocol_too_old(protocolVersion));
            // Modulus first, then public exponent, in the order RSAPublicKeySpec takes them.
            RSAPublicKeySpec key = new RSAPublicKeySpec(answer.body.readBigInteger(), answer.body.readBigInteger());
            // If several attributes carry the format, the last one wins; if none does,
            // timestampFormat keeps its earlier value.
            for (Object a : answer.header.getAttributes())
            {
                if (((ProtocolAttribute) a).getKey() == ProtocolAttribute.TIMESTAMP_FORMAT)
                    timestampFormat = ((ProtocolAttribute) a).getValue();
            }

            // RSA with PKCS#1 padding under the server's key; the password is taken as UTF-8 bytes
            // whatever the protocol version, and only the encrypted bytes go into the body.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(key));
            // The same buffer and EXAOutputStream are reused, so reset must come first or the
            // hello bytes would be sent again.
            body.reset();
            os.writeBytes(cipher.doFinal(String.valueOf(property("password")).getBytes("UTF-8")));
            OutMessage password = new OutMessage(this, CMD_LOGIN);
            password.header.addAttribute(new ProtocolAttribute(ProtocolAttribute.AUTOCOMMIT, autocommit ? "1" : "0"));
            // Goes through request, so a refused password arrives as an error result and is thrown
            // here as an SQLException.
            request(password, body);
            log("Logged in, protocol version " + protocolVersion);
        }
        catch (SQLException e)
        {
            // The socket is closed on any failure, leaving csocket null, so later requests fail at
            // once with Connection_lost.
            closeSocket();
            throw e;
        }
        catch (Exception e)
        {
            closeSocket();
            // Other failures, such as I/O or cipher errors, become SQLSTATE 08001.
            throw new ConnectionException(e.toString(), "08001");
        }
    }

    private void closeSocket()
    {
        try
        {
            if (csocket != null)
                csocket.close();
        }
        catch (IOException e)
        {
            log("Closing the socket failed: " + e);
        }
        // Reset even when close failed, so the next login opens a fresh socket.
        csocket = null;
    }

    /**
     * Sends a message and reads its answer. Errors in the answer are thrown, warnings kept. When
     * the answer does not come in time, the server is told to abort the statement.
     */
    synchronized EXAResult[] request(OutMessage message, ByteArrayOutputStream body) throws IOException, SQLException
    {
        // The whole exchange is synchronized, so one message and its answer use the streams at a
        // time, and the answer is read against the sent serial number; a null socket means nothing
        // is sent.
        if (csocket == null)
            throw new IOException(Translator.Connection_lost());
        message.send(out, body);
        InMessage answer;
        try
        {
            answer = new InMessage(this, in, timeout, message.header.getSerialNumber());
        }
        catch (TimeoutException e)
        {
            // The abort message is sent without waiting for its own answer, and then the timeout
            // is rethrown.
            new OutMessage(this, CMD_ABORT_QUERY).send(out, new ByteArrayOutputStream());
            throw e;
        }
        EXAResult[] results = EXAResult.read(answer, this, debug);
        // Results are walked in order: warnings are appended at the end of the chain, and the
        // first error is thrown at once, so warnings of later results are not kept.
        for (EXAResult r : results)
        {
            if (r.warning != null)
            {
                if (warnings == null)
                    warnings = r.warning;
                else
                    warnings.setNextWarning(r.warning);
            }
            if (r.exception != null)
                throw r.exception;
        }
        return results;
    }

    /**
     * Connects and logs in again after the connection to the server was lost.
     */
    void reconnect() throws SQLException
    {
        log("Reconnecting");
        // login tries the nodes from the first again and resends the current autocommit mode; the
        // serial counter keeps counting.
        closeSocket();
        login();
    }

    String getTimestampFormat()
    {
        return timestampFormat;
    }

    /**
     * The width of a timestamp in the given format, e.g. 26 for "YYYY-MM-DD HH24:MI:SS.FF6".
     */
    static int getTimestampFormatWidth(String format)
    {
        // Trace of the documented example: the replacement gives "YYYY-MM-DD HH:MI:SS.FF6", 23
        // characters, and FF6 adds 6 - 3, giving 26. FF without a digit counts as two characters.
        int width = format.replace("HH24", "HH").replace("HH12", "HH").length();
        Matcher fraction = Pattern.compile("FF(\\d)").matcher(format);
        while (fraction.find())
            width += Integer.parseInt(fraction.group(1)) - fraction.group().length();
        return width;
    }

    /**
     * Returns the live Vector, so changes to it change the nodes that later logins try.
     */
    public Vector getClusterNodesVector()
    {
        return clusterNodes;
    }

    public Statement createStatement() throws SQLException
    {
        // hibernate chooses the Dialect subclass; the plain form and the typed form follow the
        // same rule.
        return hibernate ? new DialectHibernateStatement(this) : new EXAStatement(this);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
    {
        return hibernate ? new DialectHibernateStatement(this, resultSetType, resultSetConcurrency)
                : new EXAStatement(this, resultSetType, resultSetConcurrency);
    }

    public java.sql.PreparedStatement prepareStatement(String sql) throws SQLException
    {
        // Always an EXAPreparedStatement, whatever hibernate says.
        return new EXAPreparedStatement(sql, this);
    }

    /**
     * A fresh statement for each call, closed in finally even when execution throws.
     */
    private void execute(String sql) throws SQLException
    {
        Statement statement = new EXAStatement(this);
        try
        {
            statement.execute(sql);
        }
        finally
        {
            statement.close();
        }
    }

    public void commit() throws SQLException
    {
        // Commit and rollback go as SQL text, not as a protocol command.
        execute("COMMIT");
    }

    public void rollback() throws SQLException
    {
        execute("ROLLBACK");
    }

    public synchronized void setAutoCommit(boolean autoCommit) throws SQLException
    {
        OutMessage message = new OutMessage(this, CMD_SET_ATTRIBUTES);
        message.header.addAttribute(new ProtocolAttribute(ProtocolAttribute.AUTOCOMMIT, autoCommit ? "1" : "0"));
        try
        {
            request(message, new ByteArrayOutputStream());
        }
        catch (IOException e)
        {
            // A broken socket becomes ConnectionLost with SQLSTATE 08006; an error answer
            // propagates as request throws it.
            throw new ConnectionLost(e.toString());
        }
        // Set only after the server has accepted, so a failure leaves the old mode.
        autocommit = autoCommit;
    }

    public boolean getAutoCommit() throws SQLException
    {
        return autocommit;
    }

    public SQLWarning getWarnings() throws SQLException
    {
        return warnings;
    }

    public void clearWarnings() throws SQLException
    {
        // The chain is dropped whole; new warnings come only from later answers.
        warnings = null;
    }

    /**
     * Ends the session on the server and closes the socket and the debug log.
     */
    public synchronized void close() throws SQLException
    {
        // closed is set before the exchange, so a second call returns at once even if the first
        // one failed.
        if (closed)
            return;
        closed = true;
        try
        {
            // Only an I/O failure of the disconnect is logged; an error answer propagates, but
            // finally still closes the socket and the log.
            if (csocket != null)
                request(new OutMessage(this, CMD_DISCONNECT), new ByteArrayOutputStream());
        }
        catch (IOException e)
        {
            log("Disconnect failed: " + e);
        }
        finally
        {
            closeSocket();
            if (debug != null)
                debug.close();
        }
    }

    public boolean isClosed() throws SQLException
    {
        // Reflects only close, not a lost socket.
        return closed;
    }

    /**
     * From here on the methods throw instead of acting; most throw NotImplemented with the debug
     * log and their name, and createStatement with holdability fails even though the two shorter
     * forms work.
     */
    public void abort(Executor executor) throws SQLException { throw new NotImplemented(debug, "abort"); }
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw new NotImplemented(debug, "createArrayOf"); }
    public Blob createBlob() throws SQLException { throw new NotImplemented(debug, "createBlob"); }
    public Clob createClob() throws SQLException { throw new NotImplemented(debug, "createClob"); }
    public NClob createNClob() throws SQLException { throw new NotImplemented(debug, "createNClob"); }
    public SQLXML createSQLXML() throws SQLException { throw new NotImplemented(debug, "createSQLXML"); }
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw new NotImplemented(debug, "createStatement"); }
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw new NotImplemented(debug, "createStruct"); }
    public String getCatalog() throws SQLException { throw new NotImplemented(debug, "getCatalog"); }
    public Properties getClientInfo() throws SQLException { throw new NotImplemented(debug, "getClientInfo"); }
    public String getClientInfo(String name) throws SQLException { throw new NotImplemented(debug, "getClientInfo"); }
    public int getHoldability() throws SQLException { throw new NotImplemented(debug, "getHoldability"); }
    public DatabaseMetaData getMetaData() throws SQLException { throw new NotImplemented(debug, "getMetaData"); }
    public int getNetworkTimeout() throws SQLException { throw new NotImplemented(debug, "getNetworkTimeout"); }
    public String getSchema() throws SQLException { throw new NotImplemented(debug, "getSchema"); }
    public int getTransactionIsolation() throws SQLException { throw new NotImplemented(debug, "getTransactionIsolation"); }
    public Map<String, Class<?>> getTypeMap() throws SQLException { throw new NotImplemented(debug, "getTypeMap"); }
    public boolean isReadOnly() throws SQLException { throw new NotImplemented(debug, "isReadOnly"); }
    public boolean isValid(int timeout) throws SQLException { throw new NotImplemented(debug, "isValid"); }
    public boolean isWrapperFor(Class<?> type) throws SQLException { throw new NotImplemented(debug, "isWrapperFor"); }
    public String nativeSQL(String sql) throws SQLException { throw new NotImplemented(debug, "nativeSQL"); }
    public CallableStatement prepareCall(String sql) throws SQLException { throw new NotImplemented(debug, "prepareCall"); }
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { throw new NotImplemented(debug, "prepareCall"); }
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw new NotImplemented(debug, "prepareCall"); }
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { throw new NotImplemented(debug, "prepareStatement"); }
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { throw new NotImplemented(debug, "prepareStatement"); }
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { throw new NotImplemented(debug, "prepareStatement"); }
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { throw new NotImplemented(debug, "prepareStatement"); }
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw new NotImplemented(debug, "prepareStatement"); }
    public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw new NotImplemented(debug, "releaseSavepoint"); }
    public void rollback(Savepoint savepoint) throws SQLException { throw new NotImplemented(debug, "rollback"); }
    public void setCatalog(String catalog) throws SQLException { throw new NotImplemented(debug, "setCatalog"); }
    /**
     * The JDBC signature allows only SQLClientInfoException, so these two throw it directly, with
     * no map of failed properties.
     */
    public void setClientInfo(Properties properties) throws java.sql.SQLClientInfoException { throw new java.sql.SQLClientInfoException(Translator.Not_implemented("setClientInfo"), null); }
    public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException { throw new java.sql.SQLClientInfoException(Translator.Not_implemented("setClientInfo"), null); }
    public void setHoldability(int holdability) throws SQLException { throw new NotImplemented(debug, "setHoldability"); }
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { throw new NotImplemented(debug, "setNetworkTimeout"); }
    public void setReadOnly(boolean readOnly) throws SQLException { throw new NotImplemented(debug, "setReadOnly"); }
    public Savepoint setSavepoint() throws SQLException { throw new NotImplemented(debug, "setSavepoint"); }
    public Savepoint setSavepoint(String name) throws SQLException { throw new NotImplemented(debug, "setSavepoint"); }
    public void setSchema(String schema) throws SQLException { throw new NotImplemented(debug, "setSchema"); }
    public void setTransactionIsolation(int level) throws SQLException { throw new NotImplemented(debug, "setTransactionIsolation"); }
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException { throw new NotImplemented(debug, "setTypeMap"); }
    public <T> T unwrap(Class<T> type) throws SQLException { throw new NotImplemented(debug, "unwrap"); }
}
