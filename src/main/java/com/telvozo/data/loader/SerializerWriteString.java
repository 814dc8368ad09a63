/*
 * Binds a single value as parameter 1 in text form, whatever its type.
 */
package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SerializerWriteString implements SerializerWrite {

    public static final SerializerWriteString INSTANCE = new SerializerWriteString();

    @Override
    public void writeValues(PreparedStatement ps, Object value) throws BasicException {
        try {
            // Null stays SQL null instead of becoming the text "null", while an Integer 42 binds
            // as "42".
            ps.setString(1, value == null ? null : value.toString());
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }
}
