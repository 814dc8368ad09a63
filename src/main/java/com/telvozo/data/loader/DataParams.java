/*
 * Lets a subclass bind statement parameters by position through typed setters that turn
 * SQLException into BasicException. SerializerWriteParams attaches the PreparedStatement with
 * setStatement and only then calls writeValues, so the setters work inside writeValues; before
 * that, ps is null. The nullable setters write SQL NULL with a matching type code.
 */
package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

/** Parameters of a statement, written by writeValues() through the setters; null writes SQL NULL. */
public abstract class DataParams {

    /**
     * Replaced on each setStatement call, so the same object can bind several statements one after
     * another.
     */
    private PreparedStatement ps;

    /**
     * Implementations call the setters once for each '?' of the statement, counting from 1.
     */
    public abstract void writeValues() throws BasicException;

    /**
     * Package-private, so only classes of the loader package, such as SerializerWriteParams, can
     * attach a statement.
     */
    void setStatement(PreparedStatement ps) {
        this.ps = ps;
    }

    /**
     * Passes the value straight through, null included, with no type code.
     */
    public void setString(int i, String value) throws BasicException {
        try {
            ps.setString(i, value);
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }

    public void setInt(int i, Integer value) throws BasicException {
        try {
            if (value == null) {
                ps.setNull(i, Types.INTEGER);
            } else {
                ps.setInt(i, value);
            }
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }

    public void setDouble(int i, Double value) throws BasicException {
        try {
            if (value == null) {
                ps.setNull(i, Types.DOUBLE);
            } else {
                ps.setDouble(i, value);
            }
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }

    public void setBoolean(int i, Boolean value) throws BasicException {
        try {
            if (value == null) {
                ps.setNull(i, Types.SMALLINT);
            } else {
                // Writes booleans as integers, true as 1 and false as 0, which matches the 0/1
                // flags that DataLogicStats compares, such as T.PAID = 1.
                ps.setInt(i, value ? 1 : 0);
            }
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }

    public void setTimestamp(int i, Date value) throws BasicException {
        try {
            if (value == null) {
                ps.setNull(i, Types.TIMESTAMP);
            } else {
                // Copies the millisecond instant into a java.sql.Timestamp, because setTimestamp
                // accepts only that type.
                ps.setTimestamp(i, new Timestamp(value.getTime()));
            }
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }
}
