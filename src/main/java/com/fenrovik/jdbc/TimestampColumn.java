/*
 * Stores one column of timestamps in a Timestamp array paired with the inherited validMask, where
 * a false entry marks SQL NULL. Setters turn dates, times, longs and strings into Timestamp
 * through their millisecond value and then set the mask. Getters check the mask first and throw
 * SQLException on null rows. resize copies values and mask into fresh arrays, and value_from_jdbc
 * and value_to_jdbc move single rows between these arrays and the streams.
 */
package com.fenrovik.jdbc;

import java.io.IOException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Description of an Exasolution timestamp column
 */
public class  TimestampColumn
extends Column {
	/**
	 * Indexed by row position; an entry counts only where validMask is true.
	 */
	private Timestamp[] values;
	
    /**
     * Adopts the given array as storage without copying it.
     */
    TimestampColumn(String a_name, Timestamp[] vals) {
        super(a_name);
        values = vals;
    }
    
    TimestampColumn() {
        super();
        values = new Timestamp[initialBatchCapacity];
    }
    
    /**
     * Copies min(old length, capacity) rows and marks the rest null, so shrinking drops rows: 10
     * rows resized to 4 keep rows 0 to 3, while resized to 16 they keep 0 to 9 and mark 10 to 15
     * invalid.
     */
    void resize(int capacity) {
        Timestamp[] newValues = new Timestamp[capacity];
        boolean[] newValidMask = new boolean[capacity];
        
        int min_capacity;
        if(values.length > capacity)
            min_capacity = capacity;
        else
            min_capacity = values.length;

        int i;
        for(i=0; i<min_capacity; ++i) {
            newValues[i] = values[i];
            newValidMask[i] = validMask[i];
        }
        for(i=min_capacity; i<capacity; ++i) {
            newValidMask[i] = false;
        }
        values = newValues;
        validMask = newValidMask;
    }
    
    int getPrecision() throws SQLException {
        return 0;
    }
    int getScale() throws SQLException {
        return 0;
    }
    String getClassName() throws SQLException {
        return "java.sql.Timestamp";
    }
    /**
     * Width follows the connection's timestamp format; without a connection the fixed fallback is
     * returned.
     */
    int getDisplaySize(EXAConnection conn) throws SQLException {
        if(conn != null) {
            String tsFormat = conn.getTimestampFormat();
            return EXAConnection.getTimestampFormatWidth(tsFormat);
        }
        else {
            return 23;
        }
    }
    int getType() throws SQLException {
        return java.sql.Types.TIMESTAMP;
    }
    String getTypeName() throws SQLException {
        return "TIMESTAMP";
    }
    
    Object getObject(int rowPosition) throws SQLException {
        if(!validMask[rowPosition])
            throw new SQLException("TimestampColumn::getObject: "+Translator.Accessed_null_value());
        return values[rowPosition];
    }
    
    Date getDate(int rowPosition) throws SQLException {
        if(!validMask[rowPosition])
            throw new SQLException("TimestampColumn::getDate: "+Translator.Accessed_null_value());
        // Built from the full millisecond instant, so the time of day stays inside the Date.
        return new Date(values[rowPosition].getTime());
    }
    /**
     * The calendar argument is not used; the result equals that of getDate(rowPosition).
     */
    Date getDate(int rowPosition, Calendar calendar) throws SQLException {
        if(!validMask[rowPosition])
            throw new SQLException("TimestampColumn::getDate: "+Translator.Accessed_null_value());
        return new Date(values[rowPosition].getTime());
    }
    
    long getLong(int rowPosition) throws SQLException {
        if(!validMask[rowPosition])
            throw new SQLException("TimestampColumn::getLong: "+Translator.Accessed_null_value());
        // Milliseconds since the epoch, as given by Timestamp.getTime.
        return values[rowPosition].getTime();
    }
    
    Time getTime(int rowPosition, Calendar calendar) throws SQLException {
        if(!validMask[rowPosition])
            throw new SQLException("TimestampColumn::getTime: "+Translator.Accessed_null_value());
        // The Time keeps the whole instant, date part included, since it is built from the full
        // millisecond value.
        return new Time(values[rowPosition].getTime());
    }
    Time getTime(int rowPosition) throws SQLException {
        if(!validMask[rowPosition])
            throw new SQLException("TimestampColumn::getTime: "+Translator.Accessed_null_value());
        return new Time(values[rowPosition].getTime());
    }
    Timestamp getTimestamp(int rowPosition, Calendar calendar) throws SQLException {
        if(!validMask[rowPosition])
            throw new SQLException("TimestampColumn::getTimestamp: "+Translator.Accessed_null_value());
        // Returns the stored object itself rather than a copy; the calendar is not used.
        return values[rowPosition];
    }
    Timestamp getTimestamp(int rowPosition) throws SQLException {
        if(!validMask[rowPosition])
            throw new SQLException("TimestampColumn::getTimestamp: "+Translator.Accessed_null_value());
        return values[rowPosition];
    }

    /**
     * Both overloads store the date's millisecond value and ignore cal.
     */
    void setDate(int rowPosition, java.sql.Date date, java.util.Calendar cal) throws SQLException{
    	validMask[rowPosition] = true;
    	values[rowPosition] = new Timestamp(date.getTime());
    }
    void setDate(int rowPosition, java.sql.Date date) throws SQLException{
    	validMask[rowPosition] = true;
    	values[rowPosition] = new Timestamp(date.getTime());
    }
    /**
     * The long is taken as milliseconds since the epoch.
     */
    void setLong(int rowPosition, long value) throws SQLException{
    	values[rowPosition] = new Timestamp(value);
    	validMask[rowPosition] = true;
    }
    /**
     * A null or non-Timestamp value leaves the row and its mask unchanged; a Timestamp is stored
     * by reference.
     */
    void setObject(int rowPosition, Object value) throws SQLException{
    	if (value==null) return;
    	if(value instanceof java.sql.Timestamp) {
    		validMask[rowPosition] = true;
    		values[rowPosition] = (Timestamp)value;
    	}
    }
    String getString(int rowPosition) throws SQLException {
        if(!validMask[rowPosition]) {
        throw new SQLException(Translator.Accessed_null_value());
        }
    	// Strings of 26 or more characters pass unchanged; shorter ones get zeros appended up to
    	// 26 characters, so a one-digit fraction gains five zeros.
    	String dateTime = values[rowPosition].toString();
    	//pad with 0's because Timestamp.toString() drops trailing zeros of the fraction
    	//(ex: 2008-02-05 11:33:46.6.toString()==> 2008-02-05 11:33:46.6) 
        for (int i=dateTime.length(); i < 26; i++)
    		dateTime=dateTime+"0";
    	return dateTime;
    }
    void setString(int rowPosition, String str) throws SQLException{
    	// Timestamp.valueOf throws IllegalArgumentException on text outside its yyyy-[m]m-[d]d
    	// hh:mm:ss[.f...] form; because the mask is set afterwards, a failed parse leaves the row
    	// as it was.
    	values[rowPosition] = Timestamp.valueOf(str);
    	validMask[rowPosition] = true;
    }
    
    /**
     * The date part comes from the Time's millisecond value; cal is not used.
     */
    void setTime(int rowPosition, Time time, Calendar cal) throws SQLException{
    	values[rowPosition] = new Timestamp(time.getTime());
    	validMask[rowPosition] = true;
	}
    void setTime(int rowPosition, Time time) throws SQLException{
    	values[rowPosition] = new Timestamp(time.getTime());
    	validMask[rowPosition] = true;
    }
    /**
     * Stores the given reference; cal is not used.
     */
    void setTimestamp(int rowPosition, Timestamp timestamp, Calendar cal) throws SQLException{
    	values[rowPosition] = timestamp;
    	validMask[rowPosition] = true;
    }
    void setTimestamp(int rowPosition, Timestamp timestamp) throws SQLException{
    	values[rowPosition] = timestamp;
    	validMask[rowPosition] = true;
    }
    
    // Interface to exasolution
    static Column from_jdbc_type(EXAInputStream is) {
        // Reads nothing from the stream, unlike decimal columns, since no type parameters are
        // needed here.
        return new TimestampColumn();
    }
    /**
     * A valid row is written as byte 1 followed by the timestamp; a null row is byte 0 alone.
     */
    void value_to_jdbc(EXAOutputStream os, int i) throws SQLException, IOException {
        if(validMask[i]) {
            os.writeByte((byte) 1);
            os.writeTimestamp(values[i]);
        }
        else {
            os.writeByte((byte) 0);
        }
    }
    void value_from_jdbc(EXAInputStream is, int i) throws SQLException, IOException {
        if(is.nextIsNull()) {
            validMask[i] = false;
        }
        else {
            // The value is read before the mask is set, so a failing read leaves the row's mask as
            // it was.
            values[i] = is.readTimestamp();
            validMask[i] = true;
        }
    }
    int getEXAType() { return 21; }
}
