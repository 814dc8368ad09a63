/*
 * A Swing panel that copies the current database into a target given as a JDBC URL, a user and a
 * password. activate opens the source with the same routine StartPOS uses, which also refills
 * AppLocal and can create the schema in the source; deactivate closes it. The Migrer button opens
 * the target, calls copy, and shows either the per-table row counts or the error message in the
 * report area. copy reads the source session, so activate must have run first.
 */
package com.telvozo.pos.migrate;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppProperties;
import com.telvozo.pos.forms.StartPOS;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Copies the database of the settings into another JDBC database: the schema when the target has none,
 * then every table's rows, one table after another as the source's metadata lists them (generated ids kept), in one transaction.
 */
public class JPaneldbMigrate extends JPanel {

    private final AppProperties props;
    /**
     * Opened by activate and closed by deactivate.
     */
    private Session source;
    final JLabel current = new JLabel();
    final JTextField url = new JTextField();
    final JTextField user = new JTextField();
    final JPasswordField password = new JPasswordField();
    final JButton migrate = new JButton("Migrer");
    final JTextArea report = new JTextArea();

    public JPaneldbMigrate(AppProperties props) {
        this.props = props;
        setLayout(new BorderLayout());
        JPanel form = new JPanel(new GridLayout(0, 2));
        form.add(new JLabel("URL JDBC cible"));
        form.add(url);
        form.add(new JLabel("Utilisateur"));
        form.add(user);
        form.add(new JLabel("Mot de passe"));
        form.add(password);
        form.add(new JLabel());
        form.add(migrate);
        JPanel top = new JPanel(new BorderLayout());
        top.add(current, BorderLayout.NORTH);
        top.add(form, BorderLayout.CENTER);
        add(top, BorderLayout.NORTH);
        report.setEditable(false);
        add(new JScrollPane(report), BorderLayout.CENTER);
        migrate.addActionListener(e -> migrate());
    }

    public void activate() throws BasicException {
        try {
            // props must really be an AppConfig, otherwise a ClassCastException is thrown.
            source = StartPOS.openSession((AppConfig) props);
            current.setText("Base actuelle : " + source.getURL() + " (" + source.getConnection().getMetaData().getUserName() + ")");
        } catch (SQLException | IOException e) {
            throw new BasicException(e);
        }
    }

    public boolean deactivate() {
        if (source != null) {
            source.close();
        }
        return true;
    }

    private void migrate() {
        // The target connection closes after the copy, whether it committed or rolled back; the
        // click runs on the event thread, so the window waits for the whole copy.
        try (Connection to = DriverManager.getConnection(url.getText(), user.getText(), new String(password.getPassword()))) {
            report.setText(copy(source.getConnection(), to));
        } catch (SQLException | IOException e) {
            report.setText(e.getMessage());
        }
    }

    /** Replaces the rows of every table of from's schema in to (schema created when missing); returns the rows per table. */
    static String copy(Connection from, Connection to) throws SQLException, IOException {
        // With auto-commit off, the schema creation, the deletes, the inserts and the counter
        // restarts can be undone together in the catch below, as far as the target database rolls
        // back DDL.
        to.setAutoCommit(false);
        try (Statement st = to.createStatement()) {
            // The table list comes from the source, so every source table must exist in the target
            // under the same name.
            StartPOS.createSchemaIfMissing(to);
            List<String> tables = tables(from);
            // All target tables are emptied before any insert so that old rows cannot collide; a
            // DELETE refused by a constraint fails the whole copy.
            for (String table : tables) {
                st.executeUpdate("DELETE FROM " + q(table));
            }
            StringBuilder report = new StringBuilder();
            for (String table : tables) {
                int rows = 0;
                // cols holds every column in result order, and ids holds only the auto-increment
                // ones, whose counters are moved afterwards.
                List<String> cols = new ArrayList<>(), ids = new ArrayList<>();
                try (Statement sel = from.createStatement(); ResultSet rs = sel.executeQuery("SELECT * FROM " + q(table))) {
                    ResultSetMetaData m = rs.getMetaData();
                    for (int c = 1; c <= m.getColumnCount(); c++) {
                        cols.add(q(m.getColumnName(c)));
                        if (m.isAutoIncrement(c)) {
                            ids.add(q(m.getColumnName(c)));
                        }
                    }
                    // Quoted source names must match the target's case exactly; there is one
                    // placeholder per column, so three columns give VALUES (?, ?, ?).
                    try (PreparedStatement ins = to.prepareStatement("INSERT INTO " + q(table) + " (" + String.join(", ", cols)
                            + ") VALUES (" + String.join(", ", Collections.nCopies(cols.size(), "?")) + ")")) {
                        // rows counts each row added to the batch, and the whole table goes out in
                        // a single executeBatch.
                        for (; rs.next(); rows++) {
                            for (int c = 1; c <= cols.size(); c++) {
                                // Binding with the column type the source reports also lets null
                                // values bind.
                                ins.setObject(c, rs.getObject(c), m.getColumnType(c));
                            }
                            ins.addBatch();
                        }
                        ins.executeBatch();
                    }
                }
                // Once explicit ids are inserted, each identity column restarts at MAX+1, so later
                // generated ids do not collide: a maximum of 41 gives RESTART WITH 42. An empty
                // table gives a null MAX and is left unchanged.
                for (String id : ids) {
                    try (ResultSet max = st.executeQuery("SELECT MAX(" + id + ") FROM " + q(table))) {
                        if (max.next() && max.getObject(1) != null) {
                            st.execute("ALTER TABLE " + q(table) + " ALTER COLUMN " + id + " RESTART WITH " + (max.getLong(1) + 1));
                        }
                    }
                }
                report.append(table).append(" : ").append(rows).append('\n');
            }
            to.commit();
            return report.toString();
        } catch (SQLException | IOException | RuntimeException e) {
            to.rollback();
            throw e;
        }
    }

    /** The tables of the connection's schema. */
    private static List<String> tables(Connection con) throws SQLException {
        List<String> tables = new ArrayList<>();
        // Only base tables, with any name ('%'), from the connection's current schema; views are
        // left out.
        try (ResultSet rs = con.getMetaData().getTables(null, con.getSchema(), "%", new String[]{"TABLE"})) {
            while (rs.next()) {
                tables.add(rs.getString("TABLE_NAME"));
            }
        }
        return tables;
    }

    /**
     * Double quotes keep each name's case exactly as the metadata reports it.
     */
    private static String q(String name) {
        return '"' + name + '"';
    }
}
