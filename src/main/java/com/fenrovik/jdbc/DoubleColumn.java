/*
 * Column of doubles held in a value array with a parallel validity mask, where a false entry means
 * SQL NULL. Rows are filled by the typed setters or by value_from_jdbc reading the stream, and
 * read back through getters that throw on a null row. getString picks a decimal or scientific
 * layout by magnitude, and value_to_jdbc writes a one-byte null flag followed by the double when
 * present.
 */
package com.fenrovik.jdbc;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;

class DoubleColumn extends Column {

	double[] values;
	DecimalFormat largeFormat;

	DecimalFormat smallFormat;
	DecimalFormat scientificFormat;
	/**
	 * Used only by reformatExp, where the pattern forces an explicit sign and three digits, so 5
	 * becomes +005 and -11 becomes -011.
	 */
	DecimalFormat expFormat = (DecimalFormat) DecimalFormat.getInstance();

	/**
	 * Keeps the given array itself rather than a copy, so later setter writes land in the caller's
	 * array.
	 */
	DoubleColumn(String name, double[] values) {
		super(name);
		this.values = values;
		largeFormat = new DecimalFormat("##############0.##");
		smallFormat = new DecimalFormat("#####0.##########");
		scientificFormat = new DecimalFormat("0.00000000E000");
		expFormat.applyPattern("+000;-000");
	}

	DoubleColumn() {
		values = new double[Column.initialBatchCapacity];
		largeFormat = new DecimalFormat("##############0.##");
		smallFormat = new DecimalFormat("#####0.##########");
		scientificFormat = new DecimalFormat("0.00000000E000");
		expFormat.applyPattern("+000;-000");
	}

	int getPrecision() throws SQLException {
		return 0;
	}

	int getScale() throws SQLException {
		return 0;
	}

	String getClassName() {
		return "java.lang.Double";
	}

	int getDisplaySize(EXAConnection connection) {
		return 16;
	}

	int getType() {
		return Types.DOUBLE;
	}

	String getTypeName() {
		return "DOUBLE PRECISION";
	}

	Object getObject(int row) throws SQLException {
		if (!validMask[row])
			throw new SQLException("DoubleColumn::getObject: "
					+ Translator.Accessed_null_value());
		return new Double(values[row]);
	}

	private String reformatExp(String s) {
		// gives the exponent an explicit sign, e.g. 7.97683750E005 -> 7.97683750E+005
		int expIdx = s.lastIndexOf('E');
		if (expIdx < 0) {
			return s;
		} else {
			// Parses the text after the last E as an integer and rebuilds it through expFormat. If
			// parsing fails for any reason, the input comes back unchanged.
			try {
				StringBuffer result = new StringBuffer();
				Integer exponent = new Integer(s.substring(expIdx + 1));
				result.append(s.substring(0, expIdx + 1));
				result.append(expFormat.format(exponent));
				return result.toString();
			} catch (Exception e) {
				return s;
			}
		}
	}

	final static double abs(double x) {
		if (x < 0)
			return -x;
		return x;
	}

	String getString(int row) throws SQLException {
		if (!validMask[row])
			throw new SQLException("DoubleColumn::getString: "
					+ Translator.Accessed_null_value());
		// Layout by magnitude: 0 < |x| <= 1e-10 and |x| >= 1e15 use scientific notation, |x| below
		// 1e4 keeps up to ten decimals, and |x| below 1e15 keeps at most two. For example,
		// 797683.75 stays 797683.75, 1e20 becomes 1.00000000E+020, and zero takes the small layout
		// and prints 0.
		double x = abs(values[row]);
		if ((x > 0) && (x <= 1e-10)) {
			return reformatExp(scientificFormat.format(values[row]));
		} else if (x < 1e4) {
			return smallFormat.format(values[row]);
		} else if (x < 1e15) {
			return largeFormat.format(values[row]);
		} else {
			return reformatExp(scientificFormat.format(values[row]));
		}

	}

	byte getByte(int row) throws SQLException {
		if (!validMask[row])
			throw new SQLException("DoubleColumn::getByte: "
					+ Translator.Accessed_null_value());
		// Values outside the byte range are rejected before the cast, and the cast then truncates
		// toward zero, so 3.7 gives 3 and -3.7 gives -3.
		if ((values[row] < Byte.MIN_VALUE) || (values[row] > Byte.MAX_VALUE))
			throw new DataException(Translator.numeric_value_out_of_range(),
					"003");
		return (byte) values[row];
	}

	short getShort(int row) throws SQLException {
		if (!validMask[row])
			throw new SQLException("DoubleColumn::getShort: "
					+ Translator.Accessed_null_value());
		if ((values[row] < Short.MIN_VALUE) || (values[row] > Short.MAX_VALUE))
			throw new DataException(Translator.numeric_value_out_of_range(),
					"003");
		return (short) values[row];
	}

	int getInt(int row) throws SQLException {
		if (!validMask[row])
			throw new SQLException("DoubleColumn::getInt: "
					+ Translator.Accessed_null_value());
		if ((values[row] < Integer.MIN_VALUE)
				|| (values[row] > Integer.MAX_VALUE))
			throw new DataException(Translator.numeric_value_out_of_range(),
					"003");
		return (int) values[row];
	}

	long getLong(int row) throws SQLException {
		if (!validMask[row])
			throw new SQLException("DoubleColumn::getLong: "
					+ Translator.Accessed_null_value());
		if ((values[row] < Long.MIN_VALUE) || (values[row] > Long.MAX_VALUE))
			throw new DataException(Translator.numeric_value_out_of_range(),
					"003");
		return (long) values[row];
	}

	double getDouble(int row) throws SQLException {
		if (!validMask[row])
			throw new SQLException("DoubleColumn::getDouble: "
					+ Translator.Accessed_null_value());
		return values[row];
	}

	float getFloat(int row) throws SQLException {
		if (!validMask[row])
			throw new SQLException("DoubleColumn::getFloat: "
					+ Translator.Accessed_null_value());
		return (float) values[row];
	}

	BigDecimal getBigDecimal(int row) throws SQLException {
		if (!validMask[row])
			throw new SQLException("DoubleColumn::getBigDecimal: "
					+ Translator.Accessed_null_value());
		// Uses the exact binary value of the double, so 0.1 yields
		// 0.1000000000000000055511151231257827021181583404541015625 rather than 0.1.
		return new BigDecimal(values[row]);
	}

	void setString(int row, String value) {
		// The row is marked valid after parsing, so if parsing throws, the row stays as it was.
		values[row] = Double.parseDouble(value);
		validMask[row] = true;
	}

	void setByte(int row, byte value) {
		validMask[row] = true;
		values[row] = value;
	}

	void setDouble(int row, double value) {
		validMask[row] = true;
		values[row] = value;
	}

	void setFloat(int row, float value) {
		validMask[row] = true;
		values[row] = value;
	}

	void setShort(int row, short value) {
		validMask[row] = true;
		values[row] = value;
	}

	void setInt(int row, int value) {
		validMask[row] = true;
		values[row] = value;
	}

	/**
	 * Widening a long to double rounds values beyond 2^53, so very large longs may not read back
	 * exactly.
	 */
	void setLong(int row, long value) {
		validMask[row] = true;
		values[row] = value;
	}

	/**
	 * Copies the first min(old length, size) rows into fresh arrays, so shrinking drops trailing
	 * rows and added rows start as null. Both arrays are replaced together to keep their indexes
	 * aligned.
	 */
	void resize(int size) {
		double[] n_values = new double[size];
		boolean[] n_validMask = new boolean[size];

		int i = 0;
		int copyLength = values.length;
		if (copyLength > size)
			copyLength = size;
		for (i = 0; i < copyLength; i++) {
			n_values[i] = values[i];
			n_validMask[i] = validMask[i];
		}

		for (i = copyLength; i < size; i++) {
			n_validMask[i] = false;
		}

		values = n_values;
		validMask = n_validMask;
	}

	/**
	 * Reads nothing from the stream; the column starts with the initial batch capacity.
	 */
	static Column from_jdbc_type(EXAInputStream in) {
		return new DoubleColumn();
	}

	void value_to_jdbc(EXAOutputStream out, int row) throws IOException {
		if (validMask[row]) {
			out.writeByte((byte) 1);
			out.writeDouble(values[row]);
		} else {
			out.writeByte((byte) 0);
		}
	}

	void value_from_jdbc(EXAInputStream in, int row) throws IOException {
		// The stream decides nullness before any value is read, so a null row consumes no double.
		if (in.nextIsNull()) {
			validMask[row] = false;
		} else {
			validMask[row] = true;
			values[row] = in.readDouble();
		}
	}

	int getEXAType() {
		return 8;
	}

}
