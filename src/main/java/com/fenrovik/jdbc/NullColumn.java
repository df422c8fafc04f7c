/*
 * Represents a column whose every value reads as SQL NULL. It stores only the reported type code
 * and display width. isNull is always true, object getters return null and primitive getters
 * return zero or false, which are the JDBC values for NULL. Moving a value to or from a stream
 * throws, so this column can describe data but never carry it.
 */
package com.fenrovik.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

// Column whose values are always SQL NULL.
public class NullColumn extends Column 
{
 /**
  * Type code reported by getType, set once by either constructor.
  */
 private int sqltype;
 private int displayWidth;

 public NullColumn(String name, int type, int len)
 {
  super(name);
  sqltype = type;
  displayWidth = len;
 }

 /**
  * Takes no name, so the superclass's no-argument constructor is used.
  */
 public NullColumn(int type, int len)
 {
  sqltype = type;
  displayWidth = len;
 }

 /**
  * Nothing is stored per row, so there is nothing to resize.
  */
 void resize(int newSize) {
	}

// METADATA queries:
 String getClassName() throws SQLException { return "NullColumn"; }
 int getDisplaySize(EXAConnection conn) throws SQLException { return displayWidth; };
 int getType() throws SQLException { return sqltype; }
 /**
  * No type name is reported, even though getType returns a code.
  */
 String getTypeName() throws SQLException { return null; }
 Object getObject(int col) { return null; }
 

// VALUE queries:
 void value_to_jdbc(EXAOutputStream s, int c) throws SQLException, IOException { throw new SQLException(Translator.Cannot_write_null_column()); }
 /**
  * Reading fails just like writing, with the same message.
  */
 void value_from_jdbc(EXAInputStream s, int c) throws SQLException, IOException { throw new SQLException(Translator.Cannot_write_null_column()); }

 /**
  * Precision and scale are zero and the column reports itself unsigned, whatever sqltype is.
  */
 int getPrecision() throws SQLException { return 0; }
 int getScale() throws SQLException { return 0; }
 boolean isSigned() throws SQLException { return false; }
 Array getArray(int col) throws SQLException { return null; }
 BigDecimal getBigDecimal(int col) throws SQLException { return null; }
 BigDecimal getBigDecimal(int col, int scale) throws SQLException { return null; }
 /**
  * True for any row index, so callers can tell a NULL apart from a genuine zero or false returned
  * by the primitive getters.
  */
 boolean isNull(int col) { return true; }
 Blob getBlob(int col) throws SQLException { return null; }
 boolean getBoolean(int col) throws SQLException { return false; }
 byte getByte(int col) throws SQLException { return 0; }
 byte[] getBytes(int col) throws SQLException { return null; }
 Clob getClob(int col) throws SQLException { return null; }
 Date getDate(int col) throws SQLException { return null; }
 Date getDate(int col, Calendar cal) throws SQLException { return null; }
 double getDouble(int col) throws SQLException { return 0; }
 float getFloat(int col) throws SQLException { return 0; }
 int getInt(int col) throws SQLException { return 0; }
 long getLong(int col) throws SQLException { return 0; }
 Object getObject(int col, Map m) throws SQLException { return null; }
 Ref getRef(int col) throws SQLException { return null; }
 short getShort(int col) throws SQLException { return 0; }
 String getString(int col) throws SQLException { return null; }
 Time getTime(int col) throws SQLException { return null; }
 Time getTime(int col, Calendar cal) throws SQLException { return null; }
 Timestamp getTimestamp(int col) throws SQLException { return null; }
 Timestamp getTimestamp(int col, Calendar cal) throws SQLException { return null; }
 InputStream getAsciiStream(int col) throws SQLException { return null; }
 InputStream getBinaryStream(int col) throws SQLException { return null; }
 Reader getCharacterStream(int col) throws SQLException { return null; }
 InputStream getUnicodeStream(int col) throws SQLException { return null; }

 /**
  * Returns 0 whatever sqltype holds.
  */
 int getEXAType() { return 0; }
}
