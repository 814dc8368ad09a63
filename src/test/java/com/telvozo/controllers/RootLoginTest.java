/*
 * Drives the root screen of a `JRootApp` through its JavaFX scene and covers four things: which
 * buttons it offers per till mode, cashier and manager logins, logout, and exit. The `login`
 * helper always starts from `showRoot()`, so each attempt begins on the root screen whatever the
 * previous one left. It reports success as the sentinel "caisse" and failure as the message label
 * text, so one string covers both outcomes. The exit test swaps in a security manager around
 * `app.exit()` so the exit call cannot end the test run, then checks the last journal line.
 */
package com.telvozo.controllers;

import static org.junit.jupiter.api.Assertions.*;

import com.telvozo.TestSupport;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;

import java.nio.file.Files;
import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import org.junit.jupiter.api.Test;

/** Root screen, login of a cashier or a manager, back to root, exit. */
class RootLoginTest {

    /**
     * Reads the scene through `TestSupport.fx`, the same channel the other helpers use to run code
     * for the FX scene.
     */
    private static Scene scene(JRootApp app) throws Exception {
        return TestSupport.fx(() -> app.getFxPanel().getScene());
    }

    /**
     * Fires a button found by CSS id. The empty `TestSupport.fx` round trip after the fire comes
     * before any lookup the caller makes next.
     */
    private static void fire(JRootApp app, String id) throws Exception {
        TestSupport.on(() -> ((Button) app.getFxPanel().getScene().lookup(id)).fire());
        TestSupport.fx(() -> null);
    }

    /**
     * Returns "caisse" when the till screen's `#lbl_user` exists after login, otherwise the text
     * of `#lbl_message`. A failed login therefore yields whatever message the screen shows, which
     * is never "caisse".
     */
    private static String login(JRootApp app, String button, String user, String password) throws Exception {
        app.showRoot();
        fire(app, button);
        TestSupport.on(() -> {
            Scene s = app.getFxPanel().getScene();
            ((TextField) s.lookup("#txt_user")).setText(user);
            ((TextField) s.lookup("#txt_password")).setText(password);
        });
        fire(app, "#btn_login");
        Scene s = scene(app);
        return s.lookup("#lbl_user") != null ? "caisse" : ((Label) s.lookup("#lbl_message")).getText();
    }

    /**
     * The default app shows both the manager and till buttons, and its exit button carries a
     * graphic; with "mode.caisse" set to "Borne", only the manager button remains.
     */
    @Test
    void rootScreenShowsCaisseButtonOnlyInCaisseMode() throws Exception {
        JRootApp app = TestSupport.app();
        app.showRoot();
        Scene s = scene(app);
        assertNotNull(s.lookup("#btn_manager"));
        assertNotNull(s.lookup("#btn_caisse"));
        assertNotNull(TestSupport.fx(() -> ((Button) s.lookup("#btn_exit")).getGraphic()));

        JRootApp borne = TestSupport.app("mode.caisse", "Borne");
        borne.showRoot();
        Scene b = scene(borne);
        assertNotNull(b.lookup("#btn_manager"));
        assertNull(b.lookup("#btn_caisse"));
    }

    /**
     * User "1" with "1234" reaches the till as "Caissier", and logout returns to the root. A wrong
     * password or an empty one stays off the till, and the empty password still produces a
     * non-empty message.
     */
    @Test
    void cashierLogsInAndBadPasswordsStay() throws Exception {
        JRootApp app = TestSupport.app();
        assertEquals("caisse", login(app, "#btn_caisse", "1", "1234"));
        assertEquals("Caissier", AppLocal.user.getName());
        fire(app, "#btn_logout");
        assertNotNull(scene(app).lookup("#btn_caisse"));

        assertNotEquals("caisse", login(app, "#btn_caisse", "1", "wrong"));
        assertFalse(login(app, "#btn_caisse", "1", "").isEmpty());
        assertNull(scene(app).lookup("#lbl_user"));
    }

    /**
     * The manager button rejects the cashier's valid credentials but accepts user "0", which then
     * becomes `AppLocal.user`.
     */
    @Test
    void managerRefusesCashierAndAcceptsUserZero() throws Exception {
        JRootApp app = TestSupport.app();
        assertNotEquals("caisse", login(app, "#btn_manager", "1", "1234"));
        assertEquals("caisse", login(app, "#btn_manager", "0", "0000"));
        assertEquals("0", AppLocal.user.getId());
    }

    @Test
    @SuppressWarnings("removal")
    void exitWritesSignedEvent40() throws Exception {
        JRootApp app = TestSupport.app();
        app.showRoot();
        scene(app);
        // Every permission check passes except `checkExit`, which throws. The exit inside
        // `app::exit` therefore surfaces as a `SecurityException` instead of stopping the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertThrows(SecurityException.class, app::exit);
        } finally {
            // Restored in `finally` so a failed assertion does not leave later tests running under
            // this manager.
            System.setSecurityManager(null);
        }
        // The journal is read as ISO-8859-1, and only its last line, written by the exit, is
        // checked.
        List<String> lines = Files.readAllLines(new java.io.File(AppLocal.JOURNAL_FILE).toPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
        String last = lines.get(lines.size() - 1);
        assertTrue(last.contains(",40,Arret de l'application,"), last);
        // The line must end with a comma followed by exactly 43 characters from the URL-safe
        // Base64 alphabet.
        assertTrue(last.matches(".*,[A-Za-z0-9_-]{43}$"), last);
    }
}
