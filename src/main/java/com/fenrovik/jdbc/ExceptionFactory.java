/*
 * Maps an SQL state string to a specific SQLException subclass by testing prefixes in order, and
 * exact codes within some prefixes, with a plain SQLException as the fallback. The first overload
 * takes the message and code from an EXASQLException and delegates to the second.
 */
package com.fenrovik.jdbc;

import java.sql.SQLException;

/**
 * Construct Exceptions if the sqlCode prefix is known to us. The
 * QueueServerException_* are mapped on RollbackExceptions.
 *
 */
abstract public class ExceptionFactory {
	/**
	 * Creates specfic subclasses of SQLException depending on the sqlCode of
	 * the given cause.
	 */
	static public SQLException createSQLException(EXASQLException cause) {
		return createSQLException(cause.getMessage(), cause.getSQLCode());
	}
	
	/**
	 * Creates specific subclasses of SQLException depending on the sqlCode of
	 * the cause.
	 */
	static public SQLException createSQLException(String message,
			String sqlCode) {
		// Prefix tests run top to bottom and the first match wins. For example "22012" yields
		// DataException, and "08X00" reaches the exact-code checks under "08" and yields
		// LoginRefused.
		if (sqlCode.startsWith("22")) {
			return new DataException(message, sqlCode);
		} else if (sqlCode.startsWith("08")) {
			if ("08003".equals(sqlCode)) {
				return new InvalidSessionID(message);
			} else if ("08004".equals(sqlCode)) {
				return new LoginRefused(message);
			} else if ("08X00".equals(sqlCode)) {
				return new LoginRefused(message);
			} else if ("08005".equals(sqlCode)) {
				return new ConnectRefused(message);
			} else if ("08006".equalsIgnoreCase(sqlCode)) {
				return new ConnectionLost(message);
			} else if ("08007".equals(sqlCode)) {
				return new ProtocolException(message);
			} else {
				return new ConnectionException(message, sqlCode);
			}
		} else if (sqlCode.startsWith("42P")) {
			// Within "42P", only 42P01 and 42P02 get their own classes; any other 42P code becomes
			// a QueueServerException that keeps the code.
			if ("42P01".equals(sqlCode)) {
				return new PolicyException(message);
			} else if ("42P02".equals(sqlCode)) {
				return new DependencyException(message);
			} else {
				return new QueueServerException(message, sqlCode);
			}
		} else if (sqlCode.startsWith("425")) {
			// Reached only after the "42P" test failed; a code such as "42500" lands here.
			return new AccessRuleViolation(message, sqlCode);
		} else if (sqlCode.startsWith("X0")) {
			return new LoaderException(message, sqlCode);
		} else if (sqlCode.startsWith("02")) {
			return new NoResultException(message, sqlCode);
		} else if (sqlCode.startsWith("400")) {
			// Only 40001 to 40008 are mapped, with 40004 treated as a lost connection. Any other
			// code starting with "400", for example "40009", leaves this branch and gets the
			// generic exception below.
			if ("40001".equals(sqlCode)) {
				return new RollbackException(message, sqlCode);
			} else if ("40002".equals(sqlCode)) {
				return new RollbackException(message, sqlCode);
			} else if ("40003".equals(sqlCode)) {
				return new RollbackException(message, sqlCode);
			} else if ("40004".equals(sqlCode)) {
				return new ConnectionLost(message, sqlCode);
			} else if ("40005".equals(sqlCode)) {
				return new RollbackException(message, sqlCode);
			} else if ("40006".equals(sqlCode)) {
				return new RollbackException(message, sqlCode);
			} else if ("40007".equals(sqlCode)) {
				return new RollbackException(message, sqlCode);
			} else if ("40008".equals(sqlCode)) {
				return new RollbackException(message, sqlCode);
			}
		}
		// Fallback for unmatched codes, keeping both message and code.
		return new SQLException(message, sqlCode);
	}
}
