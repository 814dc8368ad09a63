/*
 * Wraps a JDBC ResultSet so that serializers read the current row through typed getters, which
 * turn SQLException into BasicException. PreparedSentence creates the wrapper and advances the
 * cursor itself; a DataRead never moves it.
 */
package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/** A row of a result, columns counted from 1; SQL NULL reads as null. */
public class DataRead {

    private final ResultSet rs;

    public DataRead(ResultSet rs) {
        this.rs = rs;
    }

    public String getString(int i) throws BasicException {
        try {
            return rs.getString(i);
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }

    public Integer getInt(int i) throws BasicException {
        try {
            int v = rs.getInt(i);
            // getInt returns 0 for SQL NULL, so wasNull, asked right after the read, tells the two
            // apart: NULL gives null and a stored 0 gives 0.
            return rs.wasNull() ? null : v;
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }

    public Double getDouble(int i) throws BasicException {
        try {
            double v = rs.getDouble(i);
            return rs.wasNull() ? null : v;
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }

    public Boolean getBoolean(int i) throws BasicException {
        try {
            boolean v = rs.getBoolean(i);
            // Same check as for integers, since getBoolean reports false for NULL.
            return rs.wasNull() ? null : v;
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }

    public Date getTimestamp(int i) throws BasicException {
        try {
            java.sql.Timestamp ts = rs.getTimestamp(i);
            // Converts back to a plain Date with the same milliseconds; a NULL column stays null.
            return ts == null ? null : new Date(ts.getTime());
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }
}
