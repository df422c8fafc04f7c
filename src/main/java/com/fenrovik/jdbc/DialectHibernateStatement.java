/*
 * Statement for the Hibernate dialect. When the connection's hibernate flag is set, it rewrites
 * any statement beginning with lowercase "create table" before executing or batching it, removing
 * its primary key clause and then every "not null".
 */
package com.fenrovik.jdbc;

import java.sql.SQLException;

public class DialectHibernateStatement extends EXAStatement {
	public DialectHibernateStatement(EXAConnection connection,
			int resultSetType, int resultSetConcurrency) {
		super(connection, resultSetType, resultSetConcurrency);
	}

	public DialectHibernateStatement(EXAConnection connection) {
		super(connection);
	}

	public synchronized void addBatch(String statement) throws SQLException {
		if (connection.hibernate && statement.startsWith("create table")) {
			statement = stripNotNull(stripPrimaryKey(statement));
		}
		super.addBatch(statement);
	}

	public synchronized boolean execute(String statement) throws SQLException {
		if (connection.hibernate && statement.startsWith("create table")) {
			statement = stripNotNull(stripPrimaryKey(statement));
		}
		return super.execute(statement);
	}

	/**
	 * Cuts from the last comma before the first "primary key" (or from the keyword itself if there
	 * is none) through the first ")" after it. For example, "create table t (id int, primary key
	 * (id))" becomes "create table t (id int)", and only the first occurrence is removed.
	 */
	private String stripPrimaryKey(String statement) {
		int start = statement.indexOf("primary key");
		if (start == -1) {
			return statement;
		} else {
			int comma = statement.lastIndexOf(",", start);
			if (comma == -1) {
				comma = start;
			}
			int close = statement.indexOf(")", start);
			statement = statement.substring(0, comma)
					+ statement.substring(close + 1, statement.length());
			log("Removed primary key constrain for hibernate compatibility.");
			log("New stmt: " + statement);
			return statement;
		}
	}

	private String stripNotNull(String statement) {
		int start = -1;
		// Searches again from the start after each cut, so every occurrence goes but the
		// surrounding spaces stay, e.g. "x int not null," becomes "x int  ,".
		while (-1 != (start = statement.indexOf("not null"))) {
			statement = statement.substring(0, start)
					+ statement.substring(start + 8, statement.length());
			log("Removed not null constrain for hibernate compatibility.");
			log("New stmt: " + statement);
		}
		return statement;
	}
}
