package com.fenrovik.jdbc;

/**
 * The driver's and the tools' messages.
 */
public class Translator
{
    public static String Accessed_null_value() { return "Accessed a NULL value"; }
    public static String Cannot_write_null_column() { return "Cannot write a NULL column"; }
    public static String Connect_failed() { return "Connecting to the server failed"; }
    public static String Connect_for_SQL_failed(String sql) { return "Connecting to the server failed for SQL: " + sql; }
    public static String Connection_lost() { return "Connection to the server lost"; }
    public static String Current_server_node_is() { return "The current server node is "; }
    public static String Execute_SQL(String sql) { return "Execute SQL: " + sql; }
    public static String File(String file) { return "File: " + file; }
    public static String MESSAGE_while_executing_SQL(String message, String sql) { return message + " (while executing SQL: " + sql + ")"; }
    public static String Server_response_timeout_exceded() { return "The server did not answer in time"; }
    public static String UnsupportedSQLCommand() { return "UnsupportedSQLCommand: only IMPORT and EXPORT of LOCAL files are supported"; }
    public static String UsageHttpPullTool() { return "Usage: HttpPullTool PORT FILE COOKIE"; }
    public static String UsageHttpPushTool() { return "Usage: HttpPushTool HOST:PORT USER PASSWORD SQL"; }
    public static String UseCookie(String cookie) { return "Use cookie: " + cookie; }
    public static String numeric_value_out_of_range() { return "numeric value out of range"; }
    public static String string_data_right_truncation() { return "string data, right truncation"; }
    public static String Conversion_not_supported() { return "conversion not supported"; }
    public static String Not_implemented(String method) { return "Not implemented: " + method; }
    public static String Server_protocol_too_old(int version) { return "The server's protocol version " + version + " is not supported"; }
}
