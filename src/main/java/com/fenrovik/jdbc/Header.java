/*
 * Holds one message header and converts it to and from the wire form: five ints and one byte,
 * followed by the serialized attributes. read_from can wait for data, then parses the fields in
 * the order size, mode, serial number, attribute count, attribute byte size and result count,
 * followed by each attribute; write_to emits the same order. In memory, size counts only the
 * payload, while on the wire it also includes the attribute bytes, so each method adjusts by the
 * attribute size. Callers fill a header through the setters, addAttribute and incSize before
 * writing it.
 */
package com.fenrovik.jdbc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Vector;

// Each Message must contain a header.
class Header {
	final EXAConnection connection;
	/**
	 * Payload size without attribute bytes; read_from subtracts them and write_to adds them back.
	 */
	private int size;
	private byte mode;
	private Vector attributes;
	private int serialNumber;
	private int numberOfResults;
	/**
	 * Set only by read_from; write_to uses a local of the same name, so toString shows the size
	 * from the last read.
	 */
	private int sizeOfAttributes;
	final static int VMU = 64; // 0x40
	private DebugLog debug;

	Header(EXAConnection conn, DebugLog debug, int sequence) {
		connection = conn;
		size = 0;
		mode = 0;
		attributes = new Vector();
		this.debug = debug;
		serialNumber = sequence;
	}

	private void log(Object msg) {
		if (debug != null) {
			debug.log(msg.toString());
		}
	}

	// Reads a header from a socket
	synchronized void read_from(InputStream in, int timeout) throws SQLException, IOException {
		EXAInputStream ein = new EXAInputStream(in, connection);
		long startTimestamp = System.currentTimeMillis();

		// Wait until data are ready (as soon as some bytes are here everything
		// should be written):
		if (0 < timeout && 0 == ein.available()) {
			// Polls once per millisecond while no bytes are available, and only when timeout is
			// positive; with zero or a negative timeout, the reads below block on the stream
			// instead.
			while (0 == ein.available()) {
				// Sleep for a millisecond:
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					throw new IOException(e.toString());
				}

				// Any socket state showing the link is gone ends the wait with a connection-lost
				// IOException, without waiting for the deadline.
				if (false == connection.csocket.getKeepAlive()) {
					throw new IOException(Translator.Connection_lost());
				}
				if (false == connection.csocket.isConnected()) {
					throw new IOException(Translator.Connection_lost());
				}
				if (true == connection.csocket.isClosed()) {
					throw new IOException(Translator.Connection_lost());
				}
				if (true == connection.csocket.isInputShutdown()) {
					throw new IOException(Translator.Connection_lost());
				}
				if (true == connection.csocket.isOutputShutdown()) {
					throw new IOException(Translator.Connection_lost());
				}

				// timeout is in seconds and the product is computed as a long. With timeout 5 and
				// a start time of t ms, the wait fails once the clock reaches t + 5000.
				if (System.currentTimeMillis() >= (startTimestamp + (timeout * 1000L))) {
					throw new TimeoutException(Translator.Server_response_timeout_exceded());
				}
			}
		}

		int attributeCount;
		size = ein.readInt();
		mode = ein.readByte();
		serialNumber = ein.readInt();
		attributeCount = ein.readInt();
		sizeOfAttributes = ein.readInt();
		// The wire size includes the attribute bytes; subtracting them leaves the payload, so 120
		// on the wire with 20 attribute bytes gives 100.
		size -= sizeOfAttributes;
		numberOfResults = ein.readInt();

		// Attributes are appended to whatever the vector already holds, so a reused header keeps
		// its old ones unless clearAttributes was called.
		for (int i = 0; i < attributeCount; i++) {
			ProtocolAttribute attribute = ein.readAttribute();
			attributes.add(attribute);
			log("Attribute of message #" + serialNumber + ": " + attribute);
		}
	}

	// Write a header to a socket
	void write_to(OutputStream out) throws IOException, ConnectionException {
		EXAOutputStream eout = new EXAOutputStream(out, connection);
		// Attributes are serialized into a buffer first because their byte length must be written
		// in the header before they are.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		EXAOutputStream os = new EXAOutputStream(baos, connection);
		for (int i = 0; i < attributes.size(); i++) {
			os.writeAttribute((ProtocolAttribute) attributes.get(i));
		}
		os.flush();
		// After the flush, the buffer size is the attribute byte count; for example a 100-byte
		// payload with 20 attribute bytes is written as 120.
		int sizeOfAttributes = baos.size();
		eout.writeInt(sizeOfAttributes + size); // total size includes
												// attributes but no size,
		eout.writeByte(mode);
		eout.writeInt(serialNumber);
		eout.writeInt(attributes.size());
		eout.writeInt(sizeOfAttributes);
		eout.writeInt(numberOfResults);
		eout.write(baos.toByteArray());
	}

	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public int getNumberOfResults() {
		return numberOfResults;
	}

	public void setNumberOfResults(int numberOfResults) {
		this.numberOfResults = numberOfResults;
	}

	public int getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(int serialNumber) {
		this.serialNumber = serialNumber;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * Returns the live vector, so changes made by a caller alter what write_to sends.
	 */
	public Vector getAttributes() {
		return attributes;
	}

	/**
	 * Grows only the payload size; the attribute bytes are counted separately at write time.
	 */
	public void incSize(int s) {
		size += s;
	}

	public void addAttribute(ProtocolAttribute a) {
		attributes.addElement(a);
	}

	public void clearAttributes() {
		attributes.clear();
	}

	public String toString() {
		StringBuffer result = new StringBuffer("*** Header no. ");
		result.append(serialNumber);
		result.append(" ***\n");
		result.append("  result count   : " + numberOfResults);
		result.append('\n');
		result.append("  data size      : " + size);
		result.append('\n');
		result.append("  attribute count: " + attributes.size());
		result.append('\n');
		result.append("  attribute size : " + sizeOfAttributes);
		result.append("\n ****************");
		return result.toString();
	}
}
