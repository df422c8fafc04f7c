package com.fenrovik.jdbc.importExport;

import com.fenrovik.jdbc.Translator;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * A tool to pull http data from exasolution and write it locally to a file.
 */
public class HttpPullTool {
    /**
     * Expects exactly port, file and cookie; any other count exits with status 1.
     */
    public static void main(String argv[]) throws Exception {
        if(argv.length != 3) {
            System.err.println(Translator.UsageHttpPullTool());
            System.exit(1);
        }
        int port = Integer.parseInt(argv[0]);
        String file = argv[1];
        String cookie = argv[2];
        
        // Wait for an incoming http connection on the given port,
        // then transfer data between the connection and the file
        ServerSocket serverSocket = new ServerSocket(port);
        // Only the first incoming connection is accepted and served.
        Socket localHttpSocket = serverSocket.accept();
        HttpPush fhp = new HttpPush(localHttpSocket, file, cookie, false, false);
        
        HTTPThread fht = new HTTPThread(fhp, file, cookie, null, System.out, System.err);
        fht.start();
        // Keeps the main thread alive until the transfer thread ends.
        fht.join();
    }
}
