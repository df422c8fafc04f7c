/*
 * Result set for the Hibernate dialect. Column lookup accepts a label wrapped in double quotes,
 * and every constructor passes straight to the parent.
 */
package com.fenrovik.jdbc;

import java.math.BigDecimal;
import java.sql.SQLException;

public class DialectHibernateResultSet extends EXAResultSet {

	public DialectHibernateResultSet(DebugLog log) {
		super(log);
	}

	public DialectHibernateResultSet(EXAInputStream result,
			EXAConnection parent, DebugLog log) throws SQLException {
		super(result, parent, log);
	}

	public DialectHibernateResultSet(String title, BigDecimal[] n,
			DebugLog log) {
		super(title, n, log);
	}

	public DialectHibernateResultSet(String title, String[] str,
			DebugLog log) {
		super(title, str, log);
	}

	public int findColumn(String columnName) throws SQLException {
		if (columnName.startsWith("\"")) {
			// Drops the first and last characters on the assumption that the label also ends with
			// a quote, so a quoted ID resolves like ID.
			columnName = columnName.substring(1, columnName.length() - 1);
		}
		return super.findColumn(columnName);
	}
}
