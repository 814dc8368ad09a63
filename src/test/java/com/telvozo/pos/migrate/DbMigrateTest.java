/*
 * Drives the migration window headlessly on the Swing thread. The test seeds a source database
 * opened through StartPOS, types a target JDBC URL into the panel and clicks its migrate button.
 * The first test compares every table named in the panel's report, row for row, between source and
 * target. It also checks that new ids on the target follow the copied ones. The second test points
 * the panel at a database that does not exist and checks that the error is reported and the source
 * is untouched.
 */
package com.telvozo.pos.migrate;

import static org.junit.jupiter.api.Assertions.*;

import com.telvozo.TestSupport;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.StartPOS;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/** The migration window copies the till database into another one. */
class DbMigrateTest {

    /**
     * Seeds products 7 and 12, a paid ticket t1 with two lines, a grand total and an invoice, so
     * several linked tables hold rows.
     */
    private static Connection source(AppConfig config) throws Exception {
        Connection con = StartPOS.openSession(config).getConnection();
        try (Statement st = con.createStatement()) {
            st.execute("INSERT INTO PRODUCTS (ID, NAME, PRICESELL) VALUES (7, 'Burger', 9.5), (12, 'Frites', 3)");
            st.execute("INSERT INTO TICKETS (ID, TICKETID, TOTAL, STATUS) VALUES ('t1', 1, 12.5, 'paid')");
            st.execute("INSERT INTO TICKETLINES (ID, TICKET, PRODUCT, NAME, PRICE) VALUES (3, 't1', 7, 'Burger', 9.5), (4, 't1', 12, 'Frites', 3)");
            st.execute("INSERT INTO GRAND_TOTAL (ID, NUM_DOC, TIMESTAMP_GDH, CUMUL, SIGNATURE) VALUES ('g1', '1', CURRENT_TIMESTAMP, 12.5, 'sig')");
            st.execute("INSERT INTO FACTURES (ID, TICKET, DATENEW, TOTAL_TTC) VALUES ('f1', 't1', CURRENT_TIMESTAMP, 12.5)");
        }
        return con;
    }

    /**
     * Builds the frame, sets the URL and clicks migrate inside invokeAndWait. doClick runs the
     * action on that thread, so the migration is over when this returns, and the AtomicReference
     * carries the panel out of the lambda.
     */
    private static JPaneldbMigrate migrate(AppConfig config, String url) throws Exception {
        AtomicReference<JPaneldbMigrate> panel = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            JPaneldbMigrate p = (JPaneldbMigrate) new JFrmMigrate(config).getContentPane().getComponent(0);
            p.url.setText(url);
            p.migrate.doClick();
            panel.set(p);
        });
        return panel.get();
    }

    private static List<String> rows(Connection con, String table) throws Exception {
        List<String> rows = new ArrayList<>();
        // The table name is quoted so it is used exactly as the report spells it.
        try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM \"" + table + "\"")) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
                    // Each row becomes its values joined by '|', and the list is sorted, so two
                    // tables compare equal whatever their row order.
                    row.append(rs.getObject(c)).append('|');
                }
                rows.add(row.toString());
            }
        }
        rows.sort(null);
        return rows;
    }

    @Test
    void migrationLeavesTheSameRowsInEveryTable() throws Exception {
        AppConfig config = TestSupport.config();
        Connection from = source(config);
        JPaneldbMigrate panel = migrate(config, "jdbc:derby:memory:migrated;create=true");
        assertTrue(panel.current.getText().contains(config.getProperty("db.URL")));
        // Each report line has the form "TABLE : count", for example "TICKETLINES : 2" for the two
        // seeded lines.
        assertTrue(panel.report.getText().contains("TICKETLINES : 2"), panel.report.getText());
        Connection to = DriverManager.getConnection("jdbc:derby:memory:migrated");
        String[] lines = panel.report.getText().split("\n");
        // The report must name more than 30 tables, so the loop covers far more than the seeded
        // ones.
        assertTrue(lines.length > 30);
        for (String line : lines) {
            // The table name is the text before " : ".
            String table = line.split(" : ")[0];
            assertEquals(rows(from, table), rows(to, table), table);
        }
        try (Statement st = to.createStatement()) {
            st.execute("INSERT INTO PRODUCTS (NAME) VALUES ('Soda')");
            // Soda must get an id above 12, so the target's identity continues after the copied
            // ids; the delete then removes Soda and Burger, 2 rows.
            assertEquals(2, st.executeUpdate("DELETE FROM PRODUCTS WHERE ID > 12 OR NAME = 'Burger'"));
        }
        assertTrue(panel.deactivate());
    }

    @Test
    void unreachableTargetShowsItsErrorAndChangesNothing() throws Exception {
        AppConfig config = TestSupport.config();
        Connection from = source(config);
        List<String> before = rows(from, "TICKETS");
        // Without create=true, Derby cannot open this in-memory database, so the migration fails
        // before copying.
        JPaneldbMigrate panel = migrate(config, "jdbc:derby:memory:nowhere");
        assertTrue(panel.report.getText().contains("not found"), panel.report.getText());
        // TICKETS in the source reads the same after the failed run.
        assertEquals(before, rows(from, "TICKETS"));
    }
}
