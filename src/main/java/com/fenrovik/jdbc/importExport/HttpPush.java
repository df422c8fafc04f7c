package com.fenrovik.jdbc.importExport;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * The local end of an http(s) transfer with the database server.
 * Wraps a connected socket; the server's http client sends its request over it
 * and HTTPThread answers it.
 */
public class HttpPush {

    /**
     * Sent first on the socket when a handshake is requested; the server answers
     * with the port and host its http client will use.
     */
    public static final int HANDSHAKE_MAGIC = 0x02212102;

    /**
     * Class-path resource of the key store used for secure (https) transfers.
     */
    private static final String KEY_STORE_RESOURCE = "/com/fenrovik/jdbc/importExport/httppush.p12";
    private static final String KEY_STORE_PASSWORD = "httppush";

    private final Socket socket;
    private final InputStream in;
    private final OutputStream out;
    private final String remoteHost;
    private final int remotePort;

    /**
     * A file to be sent to the server, read chunk by chunk.
     */
    public interface PushFileInterface {
        /**
         * The chunk read by the last call to hasMoreElements.
         */
        byte[] getBuffer();

        /**
         * Reads the next chunk; false at the end of the file.
         */
        boolean hasMoreElements() throws IOException;

        /**
         * The number of valid bytes in the buffer.
         */
        int nextElement();

        void close() throws IOException;
    }

    /**
     * A file receiving the data the server sends.
     */
    public interface PullFileInterface {
        /**
         * Writes the first count bytes of buf to the file.
         */
        void putBuffer(byte[] buf, int count) throws IOException;

        void close() throws IOException;
    }

    /**
     * Constructor for the http push.
     * @param socket
     *   The connected socket.
     * @param file
     *   The local file of the transfer.
     * @param cookie
     *   The file name the server will ask for.
     * @param secure
     *   Whether to speak TLS (as server) on the socket after the handshake.
     * @param handshake
     *   Whether to exchange the magic number and the server's host and port first.
     */
    public HttpPush(Socket socket, String file, String cookie, boolean secure, boolean handshake) throws IOException
    {
        if (handshake)
        {
            // Not closed: closing the data streams would close the socket.
            DataOutputStream dout = new DataOutputStream(socket.getOutputStream());
            dout.writeInt(HANDSHAKE_MAGIC);
            dout.flush();
            DataInputStream din = new DataInputStream(socket.getInputStream());
            remotePort = din.readInt();
            remoteHost = din.readUTF();
        }
        else
        {
            remoteHost = socket.getInetAddress().getHostAddress();
            remotePort = socket.getPort();
        }

        if (secure)
        {
            SSLSocket sslSocket = (SSLSocket) createSSLContext().getSocketFactory()
                    .createSocket(socket, null, socket.getPort(), true);
            sslSocket.setUseClientMode(false);
            this.socket = sslSocket;
        }
        else
        {
            this.socket = socket;
        }
        in = this.socket.getInputStream();
        out = this.socket.getOutputStream();
    }

    /**
     * Builds a TLS context with the key store from the class path.
     */
    private static SSLContext createSSLContext() throws IOException
    {
        char[] password = KEY_STORE_PASSWORD.toCharArray();
        try (InputStream ksIn = HttpPush.class.getResourceAsStream(KEY_STORE_RESOURCE))
        {
            if (ksIn == null)
            {
                throw new IOException("Key store " + KEY_STORE_RESOURCE + " not found");
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(ksIn, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(kmf.getKeyManagers(), null, null);
            return sslContext;
        }
        catch (GeneralSecurityException e)
        {
            throw new IOException("Cannot set up TLS: " + e, e);
        }
    }

    /**
     * The host the server's http client uses.
     */
    public String getRemoteHost()
    {
        return remoteHost;
    }

    /**
     * The port the server's http client uses.
     */
    public int getRemotePort()
    {
        return remotePort;
    }

    /**
     * The input stream of the (possibly TLS) socket.
     */
    public InputStream getInputStream()
    {
        return in;
    }

    /**
     * The output stream of the (possibly TLS) socket.
     */
    public OutputStream getOutputStream()
    {
        return out;
    }

    /**
     * Closes the socket.
     */
    public void close() throws IOException
    {
        socket.close();
    }
}
