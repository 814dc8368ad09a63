/*
 * Runs the self-service kiosk ("borne") screens end to end on a live `JRootApp`. It covers the
 * rotating home photos and their timer, the hidden five-click way back to the till, product
 * filtering, and the empty-order refusal. It also covers a full card order whose printing goes to
 * loopback sockets and whose stored rows and signatures are read back through `DataLogicSales`.
 * Each UI check polls through `until` instead of asserting once, because screen changes, image
 * loads and prints arrive asynchronously.
 */
package com.telvozo.controllers.borne;

import static org.junit.jupiter.api.Assertions.*;

import com.telvozo.TestSupport;
import com.telvozo.basic.BasicStorage;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.admin.User;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.EnteteInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import javax.imageio.ImageIO;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import org.junit.jupiter.api.Test;

/** The kiosk home and a kiosk order paid by card. */
class KioskTest {

    /** Polls on the FX thread until the probe gives a value (not null, not false). */
    private static <T> T until(Supplier<T> probe, long ms) throws Exception {
        // Deadline in wall-clock milliseconds. The probe always runs once more before the deadline
        // check, so a value that appears just in time is still accepted.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            T v = TestSupport.fx(probe);
            // `Boolean.FALSE` counts as "not yet", so boolean probes can be polled the same way as
            // lookups.
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            // Fails the test with "timeout" once the deadline has passed without a usable value.
            assertTrue(System.currentTimeMillis() < end, "timeout");
            Thread.sleep(50);
        }
    }

    private static Node node(JRootApp app, String id) throws Exception {
        // Waits up to 8 seconds, also covering the moment before the panel has a scene, when the
        // probe returns null.
        return until(() -> app.getFxPanel().getScene() == null ? null : app.getFxPanel().getScene().lookup(id), 8000);
    }

    private static void fire(JRootApp app, String id) throws Exception {
        Button b = (Button) node(app, id);
        TestSupport.on(b::fire);
    }

    private static String url(ImageView view) {
        // An empty string stands in for a missing image, so `endsWith` checks can be polled
        // without null handling.
        return view.getImage() == null ? "" : view.getImage().getUrl();
    }

    @Test
    void homeShowsPhotosEveryFiveSecondsAndFiveClicksGoBackToTill() throws Exception {
        // Two 20×20 PNGs are written under the user's home in "images/photosBorne", and the table
        // rows below refer to them by file name and display order.
        File dir = new File(System.getProperty("user.home"), "images/photosBorne");
        dir.mkdirs();
        for (String name : new String[]{"p1.png", "p2.png"}) {
            ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", new File(dir, name));
        }
        JRootApp app = TestSupport.app("color.borne", "vert");
        DataLogicSales.exec(app.getSession(), "INSERT INTO PHOTOS_BORNE (PATH, ORDER_PHOTO) VALUES ('p1.png', 1), ('p2.png', 2)");
        // Threads are snapshotted before `showBorne()`, so the next step can pick out only a
        // "Timer" thread started by the kiosk home.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        app.showBorne();
        ImageView logo = (ImageView) node(app, "#logo");
        Thread timer = until(() -> Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer") && !before.contains(t)).findFirst().orElse(null), 3000);
        boolean[] offFxThread = {false};
        // Records whether any logo change happens off the FX application thread. The flag is
        // checked once the second photo has appeared.
        TestSupport.on(() -> logo.imageProperty().addListener((o, old, image) -> offFxThread[0] |= !Platform.isFxApplicationThread()));
        Node image = node(app, "#btn_image");
        Node touch = node(app, "#btn_touch");
        // With "color.borne" set to "vert", the touch button's inline style must contain that
        // configured colour code.
        assertTrue(TestSupport.fx(() -> touch.getStyle()).contains("#388e3c"));
        until(() -> url(logo).endsWith("p1.png"), 3000);
        long start = System.currentTimeMillis();
        // After p1 appears, p2 may appear only more than 4 seconds later, which bounds the
        // rotation interval from below.
        until(() -> url(logo).endsWith("p2.png"), 7000);
        assertTrue(System.currentTimeMillis() - start > 4000);
        assertFalse(offFxThread[0]);
        // `#btn_image` must first move right and then come back to a translate X of 0.
        until(() -> image.getTranslateX() > 0, 1000);
        until(() -> image.getTranslateX() == 0, 2000);

        Node exit = node(app, "#btn_exit");
        // A 4-click event must leave the kiosk in place, while a 5-click event must reach the till
        // screen, whose `#lbl_user` marks it.
        for (int clicks : new int[]{4, 5}) {
            TestSupport.on(() -> exit.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, clicks,
                    false, false, false, false, true, false, false, true, false, true, null)));
            TestSupport.fx(() -> null);
            assertEquals(clicks == 5, TestSupport.fx(() -> app.getFxPanel().getScene().lookup("#lbl_user") != null));
        }
        // Leaving the kiosk must end the photo timer's thread within 2 seconds.
        timer.join(2000);
        assertFalse(timer.isAlive());
    }

    @Test
    void orderPaidByCardIsRecordedSignedPrintsTicketsShowsNumberAndComesBackHome() throws Exception {
        // Three loopback listeners on free ports stand in for the kitchen, label and receipt
        // printers. `TestSupport.sink` returns a queue for each one, which the test polls for
        // received jobs.
        ServerSocket kitchen = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        ServerSocket label = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        ServerSocket receipt = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        BlockingQueue<String> kitchenJobs = TestSupport.sink(kitchen), labelJobs = TestSupport.sink(label), receiptJobs = TestSupport.sink(receipt);
        JRootApp app = TestSupport.app("printer.caisse", "127.0.0.1:" + receipt.getLocalPort());
        BasicStorage.put(BasicStorage.APP_ROOT_INSTANCE, app);
        // A cashier user is set directly, without logging in.
        AppLocal.user = new User("1", "Caissier", "", "2");
        // Cuisine and Etiquettes are the first two printer rows. The product's PRINTER 1 and
        // PRINTERLABEL 2 are expected to route to them, as the kitchen and label queue checks
        // below show.
        DataLogicSales.exec(app.getSession(), "INSERT INTO PRINTERS (NAME, IP) VALUES ('Cuisine', ?), ('Etiquettes', ?)",
                "127.0.0.1:" + kitchen.getLocalPort(), "127.0.0.1:" + label.getLocalPort());
        DataLogicSales.exec(app.getSession(), "INSERT INTO MARQUE_NF (COMPANY, SIRET, ADDRESS, ZIP_CODE, CITY, COUNTRY) VALUES ('Chez Test', '123', '1 rue', '75001', 'Paris', 'France')");
        DataLogicSales.exec(app.getSession(), "INSERT INTO PRODUCTS (NAME, PRICESELL, PRINTER, PRINTERLABEL, TAXCAT) VALUES ('Burger', 2.8, 1, 2, '001')");
        app.showBorne();
        fire(app, "#btn_touch");
        fire(app, "#btn_sur_place");
        FlowPane products = (FlowPane) node(app, "#pane_products");
        // Three taps on the single product give 3 × 2.8 = 8.4, the total asserted below.
        for (int i = 0; i < 3; i++) {
            TestSupport.on(() -> ((Button) products.getChildren().get(0)).fire());
        }
        fire(app, "#btn_pay");
        Label num = (Label) node(app, "#num_order");
        String text = TestSupport.fx(num::getText);
        assertTrue(text.matches("(?s)Votre Numéro Commande \\s*C1\\s*SUR PLACE"), text);
        assertEquals(8.4, AppLocal.ticketBorne.getTotal());
        assertTrue(kitchenJobs.poll(10, TimeUnit.SECONDS).contains("Burger"));
        assertTrue(labelJobs.poll(10, TimeUnit.SECONDS).contains("Burger"));
        String receiptJob = receiptJobs.poll(10, TimeUnit.SECONDS);
        // The 10% VAT on 8.40 inclusive is 8.4 × 0.1 / 1.1 ≈ 0.7636, printed as "0,76 €". The
        // payment line shows card ("CB") for the full 8,40 €.
        assertTrue(receiptJob.contains("Commande") && receiptJob.contains("TVA 10.0% : 0,76 €") && receiptJob.contains("CB : 8,40 €"), receiptJob);
        // One paid ticket joined to its receipt, line and payment must give exactly this row. Each
        // of the 11 columns is followed by a space, which is why the expected string ends with
        // one.
        assertEquals("1 1 Sur Place CB 1 1 8.4 001 3.0 CB 8.4 ", DataLogicSales.find(app.getSession(), "SELECT T.TICKETID, T.NUMERO_ORDER, T.TYPE, T.MODEPAYMENT, T.PERSON, "
                + "T.CAISSE, T.TOTAL, L.TAXID, L.UNITS, P.PAYMENT, P.TOTAL FROM TICKETS T JOIN RECEIPTS R ON R.ID = T.ID JOIN TICKETLINES L ON L.TICKET = T.ID "
                + "JOIN PAYMENTS P ON P.RECEIPT = T.ID WHERE T.PAID = 1", dr -> {
                    String row = "";
                    for (int i = 1; i <= 11; i++) {
                        row += dr.getString(i) + " ";
                    }
                    return row;
                }));
        EnteteInfo e = app.getM_dlSales().getEnteteBetween("j", new Date()).get(0);
        // The stored signatures of the day's header and of its grand total must equal `signer`
        // applied to each footprint without its previous signature, followed by ",N,".
        assertEquals(DataLogicSales.signer(e.getEmprinteWithoutPreviousSignature() + ",N,"), e.getSignature());
        assertEquals(DataLogicSales.signer(e.getGrandTotalTicket().getEmprinteWithoutPreviousSignature() + ",N,"), e.getGrandTotalTicket().getSignature());
        assertEquals(8.4 * 0.1 / 1.1, e.getGrandTotalTicket().getTva10(), 1e-9);
        assertTrue(e.getGrandTotalTicket().getEmprinteWithoutPreviousSignature().startsWith("1000:76,840,"));
        // Waiting for `#btn_touch` again checks that the kiosk returned to its home screen after
        // the order.
        node(app, "#btn_touch");
        kitchen.close();
        label.close();
        receipt.close();
    }

    @Test
    void pageOffersOnlyKioskProductsAndRefusesAnEmptyOrder() throws Exception {
        JRootApp app = TestSupport.app();
        // Of the four products, only one is neither removed, hidden nor hidden for the kiosk, so
        // the page must list "Frites" alone. Since no price is inserted, its button reads 0,00 €.
        DataLogicSales.exec(app.getSession(), "INSERT INTO PRODUCTS (NAME, REMOVED, HIDDEN, HIDDEN_BORNE) VALUES "
                + "('Frites', 0, 0, 0), ('Ancien', 1, 0, 0), ('Cache', 0, 1, 0), ('Caisse seule', 0, 0, 1)");
        app.showBorne();
        fire(app, "#btn_touch");
        FlowPane products = (FlowPane) node(app, "#pane_products");
        assertEquals("[Frites\n0,00 €]", TestSupport.fx(() -> products.getChildren().stream().map(b -> ((Button) b).getText()).toList()).toString());
        fire(app, "#btn_emporter");
        // Paying with nothing in the basket must show the empty-order message and never reach the
        // order-number screen.
        fire(app, "#btn_pay");
        Label message = (Label) node(app, "#lbl_message");
        assertEquals("Votre commande est vide", TestSupport.fx(message::getText));
        assertNull(TestSupport.fx(() -> app.getFxPanel().getScene().lookup("#num_order")));
    }

    @Test
    void homeWithoutPhotosShowsTheLogoElseThePlaceholder() throws Exception {
        File logos = new File(System.getProperty("user.home"), "images/logos");
        logos.mkdirs();
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", new File(logos, "logo.png"));
        // Each pair holds a "logo.main" setting and the image path expected for it. An existing
        // logo file is shown from "images/logos", while a missing one falls back to
        // "images/chef.png".
        for (String[] c : new String[][]{{"logo.png", "images/logos/logo.png"}, {"absent.png", "images/chef.png"}}) {
            JRootApp app = TestSupport.app("logo.main", c[0]);
            app.showBorne();
            ImageView logo = (ImageView) node(app, "#logo");
            until(() -> url(logo).endsWith(c[1]), 3000);
        }
    }
}
