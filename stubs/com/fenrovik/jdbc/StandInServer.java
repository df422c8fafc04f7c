// A stand-in for the database server, for tests only: it speaks the driver's protocol and hands
// the SQL to an embedded H2 database. It is not the real server.
package com.fenrovik.jdbc;

import com.fenrovik.jdbc.importExport.HttpPush;

import java.io.*;
import java.net.*;
import java.security.*;
import java.security.interfaces.RSAPublicKey;
import java.sql.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import javax.crypto.Cipher;

public class StandInServer implements Protocol
{
    private final ServerSocket server = new ServerSocket();
    private final String user;
    private final String password;
    private final KeyPair keys;
    private final Thread acceptor = thread(this::accept);
    private final Set<AutoCloseable> sockets = ConcurrentHashMap.newKeySet();

    private StandInServer(int port, String user, String password) throws IOException, GeneralSecurityException
    {
        this.user = user;
        this.password = password;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(RSA_KEY_LENGTH * 8);
        keys = generator.generateKeyPair();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    public static StandInServer start(int port, String user, String password) throws IOException
    {
        try
        {
            StandInServer s = new StandInServer(port, user, password);
            s.acceptor.start();
            return s;
        }
        catch (GeneralSecurityException e)
        {
            throw new IOException(e);
        }
    }

    public int getPort()
    {
        return server.getLocalPort();
    }

    // closes the listener and all connections, so the drivers see theirs lost
    public void stop()
    {
        close(server);
        try
        {
            // the port is free once the thread blocked in accept has left
            acceptor.join(5000);
        }
        catch (InterruptedException e)
        {
            // stop waiting
        }
        for (AutoCloseable s : sockets)
            close(s);
    }

    public static void main(String[] args) throws Exception
    {
        StandInServer s = start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Stand-in server listening on port " + s.getPort());
        Thread.currentThread().join();
    }

    static Thread thread(Runnable r)
    {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    }

    private void close(AutoCloseable c)
    {
        try
        {
            sockets.remove(c);
            c.close();
        }
        catch (Exception e)
        {
            // null or already closed
        }
    }

    private void accept()
    {
        try
        {
            while (true)
            {
                Socket s = server.accept();
                sockets.add(s);
                thread(() -> dispatch(s)).start();
            }
        }
        catch (IOException e)
        {
            // stopped
        }
    }

    // the handshake magic asks for an HTTP pipe, anything else is a session
    private void dispatch(Socket socket)
    {
        try
        {
            socket.setTcpNoDelay(true);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            in.mark(4);
            if (new DataInputStream(in).readInt() == HttpPush.HANDSHAKE_MAGIC)
                pipe(socket, in);
            else
            {
                in.reset();
                new Session().run(socket, in);
            }
        }
        catch (IOException e)
        {
            close(socket);
        }
    }

    // HttpPush handshake: the one HTTP client connecting to the new pipe talks to the driver
    private void pipe(Socket socket, InputStream in) throws IOException
    {
        Socket peer;
        try (ServerSocket pipe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            pipe.setSoTimeout(60000);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeInt(pipe.getLocalPort());
            out.writeUTF("127.0.0.1");
            out.flush();
            peer = pipe.accept();
        }
        sockets.add(peer);
        AtomicInteger open = new AtomicInteger(2);
        thread(() -> copy(in, peer, socket, open)).start();
        copy(peer.getInputStream(), socket, peer, open);
    }

    private void copy(InputStream from, Socket to, Socket other, AtomicInteger open)
    {
        try
        {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
            if (open.decrementAndGet() > 0)
                return;
        }
        catch (IOException e)
        {
            // a broken direction ends both
        }
        close(to);
        close(other);
    }

    // the driver column for an H2 type; a parameter of unknown type gets none
    static Column column(int type, String typeName, int precision, int scale, boolean parameter)
    {
        int width = precision <= 0 ? 2000000 : Math.min(precision, 2000000);
        switch (type)
        {
            case Types.BOOLEAN: case Types.BIT:
                return new BoolColumn();
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
                return new SmallDecimalColumn(10, 0);
            case Types.BIGINT:
                return new DecimalColumn(19, 0);
            case Types.DECIMAL: case Types.NUMERIC:
                if ("DECFLOAT".equals(typeName))
                    break;
                if (precision <= 9)
                    return new SmallDecimalColumn(precision, scale);
                return precision <= 18 ? new DecimalColumn(precision, scale) : new BigDecimalColumn(precision, scale);
            case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
                return new DoubleColumn();
            case Types.CHAR:
                return new CharColumn(width, 4 * width);
            case Types.DATE: case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
                return new TimestampColumn();
            case Types.NULL:
                if (parameter)
                    return new DummyColumn();
        }
        return new VarCharColumn(width, 4 * width);
    }

    // a worker runs the requests that this thread reads, in order
    private class Session
    {
        Socket socket;
        OutputStream out;
        final ExecutorService worker = Executors.newSingleThreadExecutor(StandInServer::thread);
        final Map<Integer, PreparedStatement> prepared = new HashMap<>();
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        final EXAOutputStream o = new EXAOutputStream(buf, null);
        int results;
        int handles;
        Connection h2;
        volatile Future<?> running;
        volatile Statement statement;

        private EXAOutputStream add(byte type) throws IOException
        {
            results++;
            o.writeByte(type);
            return o;
        }

        // replaces all results so far by one error
        private void error(Exception e) throws IOException
        {
            buf.reset();
            results = 0;
            add(R_Exception).writeString(e instanceof SQLException ? ((SQLException) e).getSQLState() : "HY000");
            o.writeString(e instanceof SQLException ? String.valueOf(e.getMessage()) : e.toString());
        }

        private void resultSet(ResultSet rs) throws SQLException, IOException
        {
            ResultSetMetaData md = rs.getMetaData();
            Column[] cs = new Column[md.getColumnCount()];
            for (int i = 1; i <= cs.length; i++)
            {
                cs[i - 1] = column(md.getColumnType(i), md.getColumnTypeName(i), md.getPrecision(i), md.getScale(i), false);
                cs[i - 1].name = md.getColumnLabel(i);
            }
            rs.last();
            int rows = rs.getRow();
            rs.beforeFirst();
            for (Column c : cs)
                c.resize(rows);
            for (int r = 0; rs.next(); r++)
                for (int i = 1; i <= cs.length; i++)
                {
                    Column c = cs[i - 1];
                    if (rs.getObject(i) == null)
                        c.setNull(r);
                    else if (c instanceof BoolColumn)
                        c.setBoolean(r, rs.getBoolean(i));
                    else if (c instanceof DoubleColumn)
                        c.setDouble(r, rs.getDouble(i));
                    else if (c instanceof TimestampColumn)
                        c.setTimestamp(r, rs.getTimestamp(i));
                    else if (c instanceof CharColumn)
                        c.setString(r, rs.getString(i));
                    else
                        c.setBigDecimal(r, c.getScale(), rs.getBigDecimal(i));
                }
            rs.close();
            add(R_ResultSet).writeInt(SMALL_RESULTSET);
            o.writeInt(cs.length);
            o.writeInt(rows);
            for (Column c : cs)
                c.write_to(o);
            for (Column c : cs)
                for (int r = 0; r < rows; r++)
                    c.value_to_jdbc(o, r);
        }

        void run(Socket socket, InputStream in)
        {
            this.socket = socket;
            try
            {
                out = new BufferedOutputStream(socket.getOutputStream());
                for (boolean on = login(in); on; )
                {
                    InMessage m = new InMessage(null, in, 0, -1);
                    // the driver waits for each answer, so the last one submitted is running
                    if (m.header.getMode() == CMD_ABORT_QUERY)
                        abort();
                    else
                        running = worker.submit(() -> serve(m));
                }
            }
            catch (Exception e)
            {
                // connection lost or closed
            }
            abort();
            close(socket);
            worker.execute(() -> close(h2));
            worker.shutdown();
        }

        private void abort()
        {
            try
            {
                running.cancel(true);
                statement.cancel();
            }
            catch (Exception e)
            {
                // nothing running
            }
        }

        private void autocommit(Header h) throws SQLException
        {
            for (Object a : h.getAttributes())
                if (((ProtocolAttribute) a).getKey() == ProtocolAttribute.AUTOCOMMIT)
                    h2.setAutoCommit("1".equals(((ProtocolAttribute) a).getValue()));
        }

        private void send(int serial, ProtocolAttribute attribute) throws IOException, SQLException
        {
            Header h = new Header(null, null, serial);
            if (attribute != null)
                h.addAttribute(attribute);
            h.setNumberOfResults(results);
            h.setSize(buf.size());
            synchronized (out)
            {
                h.write_to(out);
                buf.writeTo(out);
                out.flush();
            }
            buf.reset();
            results = 0;
        }

        private boolean login(InputStream in) throws Exception
        {
            InMessage m = new InMessage(null, in, 0, -1);
            m.body.readInt();
            String name = m.body.readString();
            RSAPublicKey key = (RSAPublicKey) keys.getPublic();
            o.writeInt(PROTOCOL_VERSION);
            o.writeBigInteger(key.getModulus());
            o.writeBigInteger(key.getPublicExponent());
            send(m.header.getSerialNumber(), new ProtocolAttribute(ProtocolAttribute.TIMESTAMP_FORMAT, "YYYY-MM-DD HH24:MI:SS.FF6"));
            m = new InMessage(null, in, 0, -1);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            boolean ok = user.equals(name) && password.equals(new String(cipher.doFinal(m.body.readBytes()), "UTF-8"));
            if (ok)
            {
                h2 = new org.h2.Driver().connect("jdbc:h2:mem:standin;DB_CLOSE_DELAY=-1", new Properties());
                autocommit(m.header);
                add(R_Empty);
            }
            else
                error(new SQLException("Login refused: wrong user name or password", "08004"));
            send(m.header.getSerialNumber(), null);
            return ok;
        }

        private void serve(InMessage m)
        {
            try
            {
                try
                {
                    execute(m.header, m.body);
                }
                catch (Exception e)
                {
                    error(e);
                }
                send(m.header.getSerialNumber(), null);
                if (m.header.getMode() == CMD_DISCONNECT)
                    close(socket);
            }
            catch (Exception e)
            {
                close(socket);
            }
        }

        private void execute(Header h, EXAInputStream in) throws Exception
        {
            switch (h.getMode())
            {
                case CMD_EXECUTE:
                    run(in.readString(), null, true);
                    break;
                case CMD_EXECUTE_BATCH:
                    for (int n = in.readInt(); n > 0; n--)
                        run(in.readString(), null, false);
                    break;
                case CMD_CREATE_PREPARED:
                    PreparedStatement ps = h2.prepareStatement(in.readString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                    ParameterMetaData pm = ps.getParameterMetaData();
                    prepared.put(++handles, ps);
                    add(R_Handle).writeInt(handles);
                    o.writeInt(pm.getParameterCount());
                    for (int i = 1; i <= pm.getParameterCount(); i++)
                        column(pm.getParameterType(i), pm.getParameterTypeName(i), pm.getPrecision(i), pm.getScale(i), true).write_to(o);
                    break;
                case CMD_EXECUTE_PREPARED:
                    ps = prepared.get(in.readInt());
                    Column[] p = new Column[in.readInt()];
                    int rows = in.readInt();
                    for (int i = 0; i < p.length; i++)
                    {
                        p[i] = Column.read_from(in, null);
                        p[i].resize(Math.max(rows, 1));
                    }
                    for (Column c : p)
                        for (int r = 0; r < rows; r++)
                            c.value_from_jdbc(in, r);
                    for (int r = 0; r < (p.length == 0 ? Math.max(rows, 1) : rows); r++)
                    {
                        for (int i = 0; i < p.length; i++)
                        {
                            if (p[i].getEXAType() == 0 || p[i].isNull(r))
                                ps.setNull(i + 1, p[i].getType());
                            else
                                ps.setObject(i + 1, p[i].getObject(r));
                        }
                        run(null, ps, true);
                    }
                    break;
                case CMD_CLOSE_PREPARED:
                    close(prepared.remove(in.readInt()));
                case CMD_SET_ATTRIBUTES:
                case CMD_DISCONNECT:
                    // no attributes but on CMD_SET_ATTRIBUTES
                    autocommit(h);
                    add(R_Empty);
                    break;
                default:
                    throw new SQLException("Command not supported", "0A000");
            }
        }

        // the SQL (IMPORT and EXPORT go to the transfer) or else the prepared statement
        private void run(String sql, PreparedStatement ps, boolean rows) throws Exception
        {
            String plain = sql == null ? "" : TextUtil.removeAllSQLComments(sql);
            if (StandInTransfer.TRANSFER.matcher(plain).find())
            {
                add(R_RowCount).writeInt(StandInTransfer.run(h2, plain));
                return;
            }
            Statement s = ps != null ? ps : h2.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            statement = s;
            try
            {
                if ((ps != null ? ps.execute() : s.execute(sql)) && rows)
                    resultSet(s.getResultSet());
                else
                    add(R_RowCount).writeInt(Math.max(s.getUpdateCount(), 0));
            }
            finally
            {
                statement = null;
                if (ps == null)
                    s.close();
            }
        }
    }
}
