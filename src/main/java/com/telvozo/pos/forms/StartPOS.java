/*
 * The entry point reads the settings, fills the static AppLocal fields, opens the database session
 * and creates the schema on a fresh database, all on the main thread, then builds the Swing window
 * on the event thread. The panel is registered in BasicStorage before the frame is shown, so
 * lookups of it such as the receipt printer address find it; showRoot then loads the first screen.
 * openSession and createSchemaIfMissing are public, and the migration panel reuses them.
 */
package com.telvozo.pos.forms;

import com.telvozo.data.loader.Session;
import com.telvozo.pos.util.LogToFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.SwingUtilities;

/** Start of the till program: settings, database (schema when new), AppLocal, window, root screen. */
public class StartPOS {

    public static void main(String[] args) throws Exception {
        AppConfig config = new AppConfig(args);
        config.load();
        Session session = openSession(config);
        SwingUtilities.invokeLater(() -> {
            JRootApp app = new JRootApp(config, session);
            com.telvozo.basic.BasicStorage.put(com.telvozo.basic.BasicStorage.APP_ROOT_INSTANCE, app);
            JRootFrame frame = new JRootFrame(app);
            frame.setVisible(true);
            app.showRoot();
        });
    }

    /**
     * A missing setting and an empty one are treated alike: both yield the default.
     */
    private static String get(AppConfig config, String key, String def) {
        String value = config.getProperty(key);
        return value == null || value.isEmpty() ? def : value;
    }

    /** Fills AppLocal from the settings and opens the database, creating the schema when it is new. */
    public static Session openSession(AppConfig config) throws SQLException, IOException {
        // Creates the settings directory before the default embedded Derby URL places the database
        // inside it; an existing directory is left as it is.
        new File(AppLocal.PROPERTIES_DIR).mkdirs();
        AppLocal.db_url = get(config, "db.URL", "jdbc:derby:" + AppLocal.PROPERTIES_DIR + File.separator + "database;create=true");
        AppLocal.token = get(config, "caisse.token", "default");
        AppLocal.modeCaisse = get(config, "mode.caisse", "Caisse");
        AppLocal.logo_main = get(config, "logo.main", "");
        AppLocal.color_borne = get(config, "color.borne", "");
        AppLocal.type_borne = get(config, "type.borne", "vertical");
        AppLocal.header = get(config, "ticket.header", "");
        AppLocal.footer = get(config, "ticket.footer", "");
        AppLocal.licence = get(config, "licence.type", "");
        // A non-numeric service.start or service.end throws NumberFormatException and stops
        // startup.
        AppLocal.dateStart = Integer.parseInt(get(config, "service.start", "6"));
        AppLocal.dateEnd = Integer.parseInt(get(config, "service.end", "4"));
        Session session = new Session(AppLocal.db_url, get(config, "db.user", "APP"), get(config, "db.password", ""));
        createSchemaIfMissing(session.getConnection());
        return session;
    }

    /** Runs /sql/schema.sql (statements ending with ';' at the end of a line) when the CAISSE table is missing. */
    public static boolean createSchemaIfMissing(Connection con) throws SQLException, IOException {
        // The table is found only under the exact upper-case name CAISSE; any hit means the schema
        // exists and nothing is run.
        try (ResultSet rs = con.getMetaData().getTables(null, null, "CAISSE", null)) {
            if (rs.next()) {
                return false;
            }
        }
        String script;
        try (InputStream in = StartPOS.class.getResourceAsStream("/sql/schema.sql")) {
            script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try (Statement st = con.createStatement()) {
            // Splits on a semicolon followed by optional whitespace and then a line break or the
            // end of the script, so a semicolon in the middle of a line does not split; for
            // example "A;\nB;" gives "A" and "B".
            for (String sql : script.split(";\\s*(\\r?\\n|$)")) {
                // Multiline mode removes whole lines that start with "--", so a chunk made only of
                // comments becomes empty and is skipped; a "--" after code on the same line is
                // kept.
                String stripped = sql.replaceAll("(?m)^\\s*--.*$", "").trim();
                if (!stripped.isEmpty()) {
                    st.execute(stripped);
                }
            }
        } catch (SQLException e) {
            // Logs and rethrows; whether the statements already run remain depends on the
            // connection's auto-commit mode, which copy turns off so that it can roll them back.
            LogToFile.log("sever", e.getMessage(), e);
            throw e;
        }
        return true;
    }
}
