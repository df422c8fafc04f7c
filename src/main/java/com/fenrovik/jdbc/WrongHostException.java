package com.fenrovik.jdbc;

/**
 * Exception indicating that an Exasolution client has connected to the wrong
 * Exasolution server instance.
 */
public class WrongHostException extends Exception {
	
	private String correctHost;
	
	/**
	 * The message is a translated prefix plus the host; getServerNode returns the bare host
	 * string.
	 */
	public WrongHostException (String correctHost) {
		super (Translator.Current_server_node_is()+correctHost);
		this.correctHost = correctHost;
	}
	
	public String getServerNode () {
		return this.correctHost;
	}
	
	
}
