/*
 * Runs one SQL string on the connection of the Session: prepare opens a PreparedStatement and lets
 * the SerializerWrite bind the parameters. list turns every row into an object through the
 * SerializerRead, find reads only the first row, and exec returns the update count. The statement
 * and result set close at the end of each call, while the connection stays open and belongs to the
 * Session.
 */
package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** A SQL statement whose parameters a SerializerWrite writes and whose rows a SerializerRead reads. */
public class PreparedSentence {

    private final Session session;
    private final String sql;
    private final SerializerWrite write;
    /**
     * Null when built with the three-argument constructor, which suits exec; list and find call
     * read.readValues, so they need a reader.
     */
    private final SerializerRead read;

    public PreparedSentence(Session session, String sql, SerializerWrite write, SerializerRead read) {
        this.session = session;
        this.sql = sql;
        this.write = write;
        this.read = read;
    }

    public PreparedSentence(Session session, String sql, SerializerWrite write) {
        this(session, sql, write, null);
    }

    private PreparedStatement prepare(Object params) throws SQLException, BasicException {
        PreparedStatement ps = session.getConnection().prepareStatement(sql);
        // Binding is skipped when either the writer or params is null, as in list(), which passes
        // null.
        if (write != null && params != null) {
            write.writeValues(ps, params);
        }
        return ps;
    }

    public List list() throws BasicException {
        return list(null);
    }

    public List list(Object params) throws BasicException {
        // Try-with-resources closes the result set and then the statement, even when a row read
        // throws.
        try (PreparedStatement ps = prepare(params); ResultSet rs = ps.executeQuery()) {
            List<Object> result = new ArrayList<>();
            DataRead dr = new DataRead(rs);
            while (rs.next()) {
                result.add(read.readValues(dr));
            }
            return result;
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }

    public Object find(Object params) throws BasicException {
        try (PreparedStatement ps = prepare(params); ResultSet rs = ps.executeQuery()) {
            // Rows after the first are ignored, and an empty result gives null rather than an
            // exception.
            return rs.next() ? read.readValues(new DataRead(rs)) : null;
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }

    public int exec(Object params) throws BasicException {
        try (PreparedStatement ps = prepare(params)) {
            // Returns the count of rows changed, as reported by executeUpdate.
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }
}
