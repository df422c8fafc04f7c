/*
 * Placeholder column with no storage: every getter returns null or 0, while resize and both stream
 * methods do nothing, so value_from_jdbc takes nothing from the stream.
 */
package com.fenrovik.jdbc;

import java.io.IOException;
import java.sql.SQLException;

public class DummyColumn extends Column {

	@Override
	String getClassName() throws SQLException {
		return null;
	}

	@Override
	int getEXAType() {
		return 0;
	}

	@Override
	int getDisplaySize(EXAConnection connection) throws SQLException {
		return 0;
	}

	@Override
	Object getObject(int row) throws SQLException {
		return null;
	}

	@Override
	int getPrecision() throws SQLException {
		return 0;
	}

	@Override
	int getScale() throws SQLException {
		return 0;
	}

	/**
	 * 0 is the value of java.sql.Types.NULL.
	 */
	@Override
	int getType() throws SQLException {
		return 0;
	}

	@Override
	String getTypeName() throws SQLException {
		return null;
	}

	@Override
	void resize(int size) {
	}

	@Override
	void value_from_jdbc(EXAInputStream in, int row) throws SQLException,
			IOException {
	}

	@Override
	void value_to_jdbc(EXAOutputStream out, int row) throws SQLException,
			IOException {
	}

}
