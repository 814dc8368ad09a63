package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

import java.sql.PreparedStatement;

/** Writes the parameters of a statement from a value. */
public interface SerializerWrite {

    void writeValues(PreparedStatement ps, Object value) throws BasicException;
}
