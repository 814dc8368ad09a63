/*
 * Drives the till screen's Synchronisation and Licence buttons in a real app on an in-memory
 * database, and works the Swing panels they open by reading private fields through reflection.
 * Synchronisation runs once against a local master HTTP server that serves a JSON file, and once
 * against a closed port. The licence tests first delete the licence and certificate files in the
 * user's home folder. They then check the marque saved in the database, the certificate file and
 * the journal events with code 300. The helpers wait for dialogs and block on the Swing thread, so
 * they must run on the test thread.
 */
package com.telvozo.controllers;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.telvozo.TestSupport;
import com.telvozo.basic.BasicStorage;
import com.telvozo.dao.DataLogicProduct;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.admin.User;
import com.telvozo.pos.config.JPanelConfigLicence;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.inventory.SynchronisationPanel;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.stubs.master.MasterTill;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.Button;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/** The till's 'Synchronisation' and 'Licence' buttons and the panels they open. */
class BackOfficePanelsTest {

    private static final String HOME = System.getProperty("user.home");

    @SuppressWarnings("unchecked")
    private static <T> T get(Object o, String field) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    private static Dialog dialog(String title) throws Exception {
        // The first check is immediate; after that it polls every 50 ms, 200 times, about 10 s,
        // for a showing dialog with that exact title.
        for (int i = 0; i < 200; i++, Thread.sleep(50)) {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
                    return (Dialog) w;
                }
            }
        }
        throw new AssertionError("no dialog " + title);
    }

    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            // The search is depth-first and returns the first component of the type; a matching
            // container is returned without looking inside it.
            T found = type.isInstance(child) ? type.cast(child) : child instanceof Container ? find((Container) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks a button whose action opens a modal message; returns that message and closes it. */
    private static String clickForMessage(JButton button, String title) throws Exception {
        // invokeLater is used because the click opens a modal dialog, which would block
        // invokeAndWait until it closed.
        SwingUtilities.invokeLater(button::doClick);
        Dialog d = dialog(title);
        String message = String.valueOf(find(d, JOptionPane.class).getMessage());
        SwingUtilities.invokeAndWait(d::dispose);
        // The empty task waits until the Swing thread has handled the events queued by the close,
        // including the rest of the button's action.
        SwingUtilities.invokeAndWait(() -> { });
        return message;
    }

    /** Logged in as user 0, the till screen's button opens its panel in a dialog. */
    private static <T> T open(JRootApp app, String buttonId, String title, Class<T> panel) throws Exception {
        AppLocal.user = new User("0", "Administrateur", "", "1");
        // The root must be stored before the till screen is shown.
        BasicStorage.put(BasicStorage.APP_ROOT_INSTANCE, app);
        // Disposing every window left by earlier tests keeps dialog from matching a stale one with
        // the same title.
        SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) { w.dispose(); } });
        app.showCaisse();
        // The button lives in the till screen's JavaFX scene, so it is fired on the FX thread.
        TestSupport.on(() -> ((Button) app.getFxPanel().getScene().lookup(buttonId)).fire());
        return find(dialog(title), panel);
    }

    private static JRootApp synchronise(String ip, String label) throws Exception {
        JRootApp app = ip == null ? TestSupport.app() : TestSupport.app("ip.master", ip);
        DataLogicProduct dl = (DataLogicProduct) app.getBean("com.telvozo.dao.DataLogicProduct");
        // Two local products: Pizza Reine with code OLD and Coca with code BO1; the master data
        // matches the first by name and the second by code.
        for (String[] known : new String[][]{{"Pizza Reine", "OLD"}, {"Coca", "BO1"}}) {
            ProductInfoExt p = new ProductInfoExt();
            p.setName(known[0]);
            p.setCode(known[1]);
            dl.addProductLessParams(p);
        }
        SynchronisationPanel panel = open(app, "#btn_synchro", "Gestion des produits", SynchronisationPanel.class);
        SwingUtilities.invokeAndWait(((JButton) get(panel, "jButton1"))::doClick);
        JLabel message = get(panel, "labelMessage");
        // The label is polled for up to 100 × 50 ms, about 5 s, since the result may come after
        // the click returns.
        for (int i = 0; i < 100 && !label.equals(message.getText()); i++) {
            Thread.sleep(50);
        }
        assertEquals(label, message.getText());
        return app;
    }

    @Test
    void synchronisationAddsAndUpdatesTheMastersProducts() throws Exception {
        Path json = Files.createTempFile("master", ".json");
        // The master sends Pizza Reine with a new code, Calzone under "pizzas" in lower case, and
        // Coca-Cola with the code BO1.
        Files.writeString(json, "[{\"name\":\"Pizza Reine\",\"code\":\"PZ2\",\"priceSell\":11,\"category\":\"Pizzas\"},"
                + "{\"name\":\"Calzone\",\"code\":\"PZ3\",\"priceSell\":12,\"category\":\"pizzas\",\"taxCategory\":\"001\"},"
                + "{\"name\":\"Coca-Cola\",\"code\":\"BO1\",\"priceSell\":2.5,\"category\":\"Boissons\"}]");
        HttpServer master;
        String ip = "127.0.0.1";
        try {
            // The test tries the default port 9095 so that ip.master can be a bare host; if that
            // port is taken, a free port is appended as host:port.
            master = MasterTill.start(9095, json);
        } catch (BindException taken) {
            master = MasterTill.start(0, json);
            ip += ":" + master.getAddress().getPort();
        }
        try {
            JRootApp app = synchronise(ip, "Synchronisation faite avec succès.");
            DataLogicProduct dl = (DataLogicProduct) app.getBean("com.telvozo.dao.DataLogicProduct");
            ProductInfoExt reine = dl.getProductInfoByName("Pizza Reine");
            ProductInfoExt calzone = dl.getProductInfoByName("Calzone");
            // Matched by name, the product has its code and price replaced.
            assertEquals("PZ2", reine.getCode());
            assertEquals(11.0, reine.getPriceSell());
            // "Pizzas" and "pizzas" end up in one category, which is also found under the name
            // PIZZAS.
            assertEquals(reine.getCategoryid(), calzone.getCategoryid());
            assertEquals(reine.getCategoryid(), dl.getCategoryInfoByName("PIZZAS").getID());
            // No product keeps the code OLD, and Coca, matched by code BO1, now carries the
            // master's name.
            assertNull(dl.getProductInfoByNameOrCode("x", "OLD"));
            assertNull(dl.getProductInfoByName("Coca"));
            assertEquals(2.5, dl.getProductInfoByName("Coca-Cola").getPriceSell());
        } finally {
            // Stopping in finally frees port 9095 even when an assertion fails.
            master.stop(0);
        }
        // Port 1 refuses the connection, so the panel reports failure.
        synchronise("127.0.0.1:1", "La synchronisation a échoué.");
    }

    private static JPanelConfigLicence licence() throws Exception {
        // Deleting both files makes the panel start with no licence and write the certificate
        // anew.
        new File(HOME, "procaisse_licence.lic").delete();
        new File(HOME, "certificat_marqueNFC525.cer").delete();
        JRootApp app = TestSupport.app();
        // A marque named Old Co in Paris already exists; a save must replace it.
        app.getM_dlSales().addMarqueNF(new MarqueNFC("12345678901234", "FR01", "", "Old Co", "1 rue A", "", "75001", "Paris", "France"));
        JPanelConfigLicence panel = open(app, "#btn_licence", "Licence", JPanelConfigLicence.class);
        SwingUtilities.invokeAndWait(panel.getChangeInfosMarque()::doClick);
        for (String[] f : new String[][]{{"societeValue", "New Co"}, {"villeValue", "Lyon"}, {"codePostalValue", "75001"}, {"paysValue", "France"}}) {
            ((JTextField) get(panel, f[0])).setText(f[1]);
        }
        return panel;
    }

    private static long events300() throws Exception {
        File journal = new File(AppLocal.JOURNAL_FILE);
        // The journal is read as ISO-8859-1 and its lines containing ",300," are counted; a
        // missing file counts as 0.
        return journal.exists() ? Files.readAllLines(journal.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1).stream().filter(l -> l.contains(",300,")).count() : 0;
    }

    @Test
    void noLicenceAndATypedKeyIsRefused() throws Exception {
        JPanelConfigLicence panel = licence();
        assertEquals("NO LICENSE AVAILABLE", ((JTextField) get(panel, "licenseStatusjTextField")).getText());
        ((JTextField) get(panel, "keyText")).setText("ABCDE-FGHIJ-KLMNO-PQRST-UVWXY");
        // The typed key is refused with an error dialog, and no licence file, licence text or
        // marque change follows.
        assertEquals("Erreur de Licence: LICENSE_INVALID", clickForMessage(get(panel, "enregistrerButton"), "Erreur de Licence"));
        assertFalse(new File(HOME, "procaisse_licence.lic").exists());
        assertNull(AppLocal.licenseText);
        assertEquals("Old Co", ((DataLogicSales) get(panel, "m_dlSales")).getMarqueNF().getCompany());
    }

    /** With the key panel hidden, as a valid licence leaves it, 'change details' saves them. */
    @Test
    void changedDetailsAreSavedAndJournaled() throws Exception {
        JPanelConfigLicence panel = licence();
        ((JPanel) get(panel, "keyLicensePanel")).setVisible(false);
        long before = events300();
        // invokeAndWait is safe here because a successful save opens no modal dialog.
        SwingUtilities.invokeAndWait(((JButton) get(panel, "enregistrerButton"))::doClick);
        MarqueNFC saved = ((DataLogicSales) get(panel, "m_dlSales")).getMarqueNF();
        assertEquals("New Co", saved.getCompany());
        assertEquals("Lyon", saved.getCity());
        // One save adds two events with code 300.
        assertEquals(before + 2, events300());
        String[] lines = Files.readString(new File(HOME, "certificat_marqueNFC525.cer").toPath()).split("\n");
        // The certificate has nine lines, with the company name on the fourth.
        assertEquals(9, lines.length);
        assertEquals("New Co", lines[3]);
    }

    @Test
    void missingFieldIsRefusedAndMalformedSiretOnlyWarns() throws Exception {
        JPanelConfigLicence panel = licence();
        ((JPanel) get(panel, "keyLicensePanel")).setVisible(false);
        ((JTextField) get(panel, "villeValue")).setText("");
        // An empty city refuses the save with a message, sets the city's icon to the refusal icon
        // and leaves the stored marque unchanged.
        assertEquals("Attention certains paramètres sont mnquants pour la marque NFC525", clickForMessage(get(panel, "enregistrerButton"), "Erreurs dans la marque"));
        assertSame(get(panel, "no"), ((JLabel) get(panel, "villeNo")).getIcon());
        assertEquals("Old Co", ((DataLogicSales) get(panel, "m_dlSales")).getMarqueNF().getCompany());

        ((JTextField) get(panel, "villeValue")).setText("Lyon");
        ((JTextField) get(panel, "siretValue")).setText("123");
        // A three-digit SIRET only gets the warning icon; the marque is still saved with it.
        SwingUtilities.invokeAndWait(((JButton) get(panel, "enregistrerButton"))::doClick);
        assertSame(get(panel, "warning"), ((JLabel) get(panel, "siretNo")).getIcon());
        assertEquals("123", ((DataLogicSales) get(panel, "m_dlSales")).getMarqueNF().getSiret());
    }
}
