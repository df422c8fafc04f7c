package com.fenrovik.jdbc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Base class that buffers outgoing data and logs under the name of its subclass.
 */
public abstract class ServerCommunication {
	protected ByteArrayOutputStream outData;
	protected EXAOutputStream outStream;
	protected byte tmpBytes[], tmpBytes2[];
	protected InMessage tmpInMessage;
	protected OutMessage tmpOutMessage;
	protected EXAResult tmpEXAResults[];

	protected DebugLog debug;
	protected static boolean trace_exception = false;
	protected String className; // name of the child class
	protected EXAConnection connection; // Connection or a pooledconnection

	public ServerCommunication(DebugLog debug, String className,
			EXAConnection connection) {
		this.connection = connection;
		this.className = className;
		this.debug = debug;

		outData = new ByteArrayOutputStream();
		outStream = new EXAOutputStream(outData, this.connection);
		tmpBytes = null;
		tmpBytes2 = null;
		tmpInMessage = null;
		tmpOutMessage = null;
	}

	protected void log(Object msg) {
		if (debug != null) {
			debug.log(className + ": " + msg.toString());
		}
	}

	/**
	 * caller_id is ignored.
	 */
	protected void log(Object msg, int caller_id) {
		log(msg);
	}
	
	/**
	 * Tries to reconnect if an IOException or a ConnectionException occurs
	 * @param recoverableOperation
	 * @throws IOException
	 * @throws SQLException If any warnings occur during reconnection
	 */
	protected void handle(RecoverableOperation recoverableOperation) throws IOException, SQLException{
		// At most two attempts. Each failure reconnects. A second failure is rethrown after its
		// reconnect, and other exceptions pass through at once.
		for (int attempt = 1;true;attempt++) {
			try {
				recoverableOperation.op();
				break;
			} catch (IOException e) {
				// Warnings are cleared before reconnecting, so any warning read afterwards comes
				// from the reconnect. It is then thrown as an SQLWarning.
				connection.clearWarnings();
				connection.reconnect();
				SQLWarning warning=connection.getWarnings();
				if (null!=warning) {
					connection.clearWarnings();
					throw warning;
				}
				if (attempt>=2) {
					throw e;
				}
			} catch (ConnectionException e) {
				connection.clearWarnings();
				connection.reconnect();
				SQLWarning warning=connection.getWarnings();
				if (null!=warning) {
					connection.clearWarnings();
					throw warning;
				}
				if (attempt>=2) {
					throw e;
				}
			}
		}		
	}
}
