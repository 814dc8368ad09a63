package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

import java.sql.PreparedStatement;

/** Hands the statement to the DataParams that writes its values. */
public class SerializerWriteParams implements SerializerWrite {

    public static final SerializerWriteParams INSTANCE = new SerializerWriteParams();

    @Override
    public void writeValues(PreparedStatement ps, Object value) throws BasicException {
        DataParams params = (DataParams) value;
        params.setStatement(ps);
        params.writeValues();
    }
}
