/*
 * Binds a single value as the only parameter, index 1, either as an integer or as SQL NULL.
 */
package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public class SerializerWriteInteger implements SerializerWrite {

    /**
     * Keeps no state, so this one shared instance serves every statement.
     */
    public static final SerializerWriteInteger INSTANCE = new SerializerWriteInteger();

    @Override
    public void writeValues(PreparedStatement ps, Object value) throws BasicException {
        try {
            if (value == null) {
                ps.setNull(1, Types.INTEGER);
            } else {
                // Any Number is accepted and truncated by intValue, so 3.9 binds 3; a value that
                // is not a Number throws ClassCastException.
                ps.setInt(1, ((Number) value).intValue());
            }
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }
}
