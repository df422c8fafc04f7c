/*
 * Collects the numeric codes used when talking to the server: protocol version numbers, negative
 * surrogate markers, result type bytes, column property bit flags, transaction flags and command
 * bytes. It declares no methods, so implementing or referencing it only gives access to these
 * constants.
 */
package com.fenrovik.jdbc;

// Interface for important constants and values
public interface Protocol {
	/**
	 * The version this driver speaks; it is above the lowest compatible server version declared
	 * further down.
	 */
	public static final int PROTOCOL_VERSION = 9;

	/**
	 * Protocol version numbers named after features. VERSION_NEWTYPES and VERSION_VERTICAL_RESULT
	 * share the value 4, and RSA_KEY_LENGTH is a length, not a version.
	 */
	public static final int VERSION_UNICODE = 6;
	public static final int VERSION_ENCODED_PASSWORD = 7;
	public static final int RSA_KEY_LENGTH = 128;
	public static final int VERSION_NEWTYPES = 4;
	public static final int VERSION_VERTICAL_RESULT = 4;

	// surrogates which should be read from next block
	public static final int SMALL_RESULTSET = -3;
	public static final int INVALID_RESULTSET = -4;
	public static final int PARAMETER_DESCRIPTION = -5;
	public static final int GENERATED_RESULTSET = -6;
	public static final int STATEMENT_STILL_EXECUTING = -7;
	
	// Lowest server protocol version that is compatible with this driver
	public static final int MINIMAL_PROTOCOL_VERSION = 7;

	/* Result types */
	public static final byte R_RowCount = 0;
	/**
	 * Result types are the byte codes 0 to 6 plus the negative R_Exception and R_Empty.
	 */
	public static final byte R_ResultSet = 1;
	public static final byte R_Handle = 2;
	public static final byte R_ColumnCount = 3;
	public static final byte R_Warning = 4;
	public static final byte R_StillExecuting = 5;
	public static final byte R_MoreRows = 6;
	public static final byte R_Exception = -1;
	public static final byte R_Empty = -2;

	/* properties */
	public static final short COL_NULLABLE = 1;
	/**
	 * Each property is a distinct power of two, so several combine into one short with OR and are
	 * tested with AND. For example COL_NULLABLE | COL_SIGNED is 9, and the largest flag, 8192,
	 * still fits in a short.
	 */
	public static final short COL_READONLY = 2;
	public static final short COL_CASESENSITIVE = 4;
	public static final short COL_SIGNED = 8;
	public static final short COL_CURRENCY = 16;
	public static final short COL_AUTOINCREMENT = 32;
	public static final short COL_ROWVERSIONING = 64;
	public static final short COL_WRITABLE = 128;
	public static final short COL_DEFWRITABLE = 256;
	public static final short COL_VARCHAR = 512;
	// the searchable property is a subtype
	public static final short COL_NONSEARCHABLE = 1024; // searchable False
	public static final short COL_CHARSEARCHABLE = 2048; // only LIKE
	public static final short COL_BASICSEARCHABLE = 4096; // searchable=Some
	public static final short COL_SEARCHABLE = 8192; // searchable=All

	/* Transaction flags: */
	public static final byte TRANSACTION_NORMAL = 0;
	public static final byte TRANSACTION_COMMITTED = 1;
	public static final byte TRANSACTION_ROLLED_BACK = 2;

	/* Commands the frontend can send to the EXASolution server. (positive) */
	public static final byte CMD_CREATE_PREPARED = 10;
	/**
	 * Command codes are not listed in numeric order, but each value is distinct and all lie
	 * between 10 and 38.
	 */
	public static final byte CMD_EXECUTE_PREPARED = 11;
	public static final byte CMD_CLOSE_PREPARED = 18;
	public static final byte CMD_EXECUTE = 12;
	public static final byte CMD_FETCH = 14;
	public static final byte CMD_FETCH2 = 36;
	public static final byte CMD_CLOSE_RESULTSET = 13;
	public static final byte CMD_GET_HOSTS = 16;
	public static final byte CMD_EXECUTE_BATCH = 17;
	public static final byte CMD_SESSION_KILL = 27;
	public static final byte CMD_ENTER_PARALLEL = 30;

	public static final byte CMD_GET_TABLEHEADER = 31;
	public static final byte CMD_GET_OFFSET = 33;

	public static final byte CMD_DISCONNECT = 32;
	public static final byte CMD_GET_ATTRIBUTES = 34;
	public static final byte CMD_SET_ATTRIBUTES = 35;

	public static final byte CMD_ABORT_QUERY = 37;
	public static final byte CMD_CONTINUE = 38;
}
