/*
 * Tests the online orders dialog end to end: OnlineOrderPlatform serves a JSON file of orders over
 * HTTP, a ServerSocket takes the print jobs, and a fresh app points at both with restaurant id 1.
 * Setup builds the dialog on the Swing thread. The tests then read and act on its JavaFX table
 * through TestSupport's FX-thread helpers. The queue map is replaced before each test, and the
 * pop-up list in AppLocal is counted before and after actions.
 */
package com.procaisse.notifications;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.telvozo.TestSupport;
import com.telvozo.basic.BasicStorage;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.service.OrderOnLineService;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.ListView;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javax.swing.SwingUtilities;
import onlineplatform.OnlineOrderPlatform;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The online orders dialog of the till screen, against the platform stand-in and a printer sink. */
class OnLineOrderDialogueTest {

    private HttpServer platform;
    private ServerSocket printer;
    private OnLineOrderDialogue dialog;
    private Scene scene;

    /**
     * Builds one order in relaxed JSON, with unquoted keys and single-quoted strings. The id
     * drives the customer fields: id 101 gives Client101, 06101 and Rue 101. Every order totals
     * 12.5 over two lines.
     */
    private static String order(String restaurant, int id, String time, boolean removed, boolean status) {
        return "{restaurant:" + restaurant + ",id:" + id + ",dateCmd:'" + time + "',dateDelivery:'2024-05-10 20:00:00',type:Livraison,"
                + "clientName:Client" + id + ",clientTel:'06" + id + "',total:12.5,typePayment:CB,adresse:'Rue " + id + "',removed:"
                + removed + ",status:" + status + ",lines:[{name:Pizza,quantity:2,price:5},{name:Soda,quantity:1,price:2.5}]}";
    }

    @BeforeEach
    void open() throws Exception {
        Path file = Files.createTempFile("orders", ".json");
        // There are six orders. 101 to 103 fall on 10 May for restaurant 1; 102 is removed and 103
        // has status true. 201 is the same day for restaurant 2, 104 falls on 11 May and 105 on
        // today. This lets the tests check filtering by day and by restaurant.
        Files.writeString(file, "[" + String.join(",", order("1", 101, "2024-05-10 12:00:00", false, false),
                order("1", 102, "2024-05-10 12:30:00", true, false), order("1", 103, "2024-05-10 19:00:00", false, true),
                order("2", 201, "2024-05-10 12:00:00", false, false), order("1", 104, "2024-05-11 12:00:00", false, false),
                order("1", 105, LocalDate.now() + " 12:00:00", false, false)) + "]");
        // Port 0 lets the system choose a free port, which is read back when online.url is built.
        platform = OnlineOrderPlatform.start(0, file);
        // Keeps the FX toolkit running after its windows close, so later tests in the same JVM can
        // still use it.
        Platform.setImplicitExit(false);
        printer = new ServerSocket(0);
        // accept waits at most 500 ms, so a test can prove nothing was printed by expecting
        // SocketTimeoutException.
        printer.setSoTimeout(500);
        JRootApp app = TestSupport.app("online.enabled", "yes", "online.id", "1", "service.end", "-1",
                "online.url", "http://127.0.0.1:" + platform.getAddress().getPort(), "printer.caisse", "127.0.0.1:" + printer.getLocalPort());
        // Stored as the root instance because OrderOnLineService reads online.url from it.
        BasicStorage.put(BasicStorage.APP_ROOT_INSTANCE, app);
        // The company name stored here is what the printed ticket must show.
        app.getSession().getConnection().createStatement().execute("INSERT INTO MARQUE_NF (COMPANY, SIRET) VALUES ('Chez Test', '123')");
        // A new map keeps orders from earlier tests out; the dialog fills it when it opens.
        AppVarUtils.QUEUED_ONLINE_ORDERS = new HashMap<>();
        AtomicReference<OnLineOrderDialogue> d = new AtomicReference<>();
        // The dialog is built on the Swing thread, and the AtomicReference carries it out of the
        // lambda.
        SwingUtilities.invokeAndWait(() -> d.set(new OnLineOrderDialogue(app)));
        dialog = d.get();
        // The dialog's first content component is a JFXPanel, whose scene is read on the FX
        // thread.
        scene = TestSupport.fx(() -> ((JFXPanel) dialog.getContentPane().getComponent(0)).getScene());
    }

    @AfterEach
    void close() throws Exception {
        // The server and socket are released after each test, so the next one gets fresh ports.
        SwingUtilities.invokeAndWait(dialog::dispose);
        platform.stop(0);
        printer.close();
    }

    @SuppressWarnings("unchecked")
    private List<OnLineOrderView> pick(LocalDate day) throws Exception {
        // The filter is set and the items are read in one FX task; the returned list is the
        // table's own item list.
        return TestSupport.fx(() -> {
            if (day != null) {
                ((DatePicker) scene.lookup("#datePickerFilter")).setValue(day);
            }
            return ((TableView<OnLineOrderView>) scene.lookup("#tableViewOnLine")).getItems();
        });
    }

    private List<String> numbers() throws Exception {
        return pick(null).stream().map(OnLineOrderView::getCommandNum).collect(Collectors.toList());
    }

    private void press(String... ids) throws Exception {
        for (String id : ids) {
            // Each button fires on the FX thread, and the loop waits for one before firing the
            // next.
            TestSupport.on(() -> ((Button) scene.lookup(id)).fire());
        }
    }

    private void select(int index) throws Exception {
        TestSupport.on(() -> ((TableView<?>) scene.lookup("#tableViewOnLine")).getSelectionModel().select(index));
    }

    @Test
    void pickingADayListsItsOrdersNewestFirstColoured() throws Exception {
        // Only restaurant 1's orders of that day appear (201 and 104 do not), newest order time
        // first.
        List<OnLineOrderView> rows = pick(LocalDate.of(2024, 5, 10));
        assertEquals(List.of("103", "102", "101"), rows.stream().map(OnLineOrderView::getCommandNum).collect(Collectors.toList()));
        OnLineOrderView row = rows.get(2);
        // Times are shown to the minute, without seconds.
        assertEquals(List.of("06101", "2024-05-10 12:00", "2024-05-10 20:00", "Livraison", "Client101", "Rue 101", "CB"),
                List.of(row.getCustomerTel(), row.getDateOrder(), row.getDateDelivry(), row.getTypeOrder(), row.getCustomerName(),
                        row.getCustomerAdress(), row.getTypePayement()));
        // Only the leading digits are checked, leaving the total's exact format open.
        assertTrue(row.getTotalOrder().startsWith("12"), row.getTotalOrder());
        // 103 has status true and 102 is removed; 101 has neither, so it carries no red or green
        // class.
        assertTrue(styles("103").contains("bg-green"));
        assertTrue(styles("102").contains("bg-red"));
        assertFalse(styles("101").contains("bg-red") || styles("101").contains("bg-green"));
        pick(LocalDate.of(2024, 5, 11));
        // 104, alone on its day, has exactly one bg- class.
        assertEquals(List.of("bg-white"), styles("104").stream().filter(c -> c.startsWith("bg-")).collect(Collectors.toList()));
        // No order falls on 12 May, so the table empties.
        assertTrue(pick(LocalDate.of(2024, 5, 12)).isEmpty());
    }

    /** The style classes of the order's table row, once the table shows it (5 s at most), else null. */
    private List<String> styles(String number) throws Exception {
        // Rows exist only once the table has laid them out, so the lookup retries: 51 tries 100 ms
        // apart, about 5 s.
        for (int i = 0; ; i++) {
            List<String> classes = TestSupport.fx(() -> {
                for (Node node : scene.lookup("#tableViewOnLine").lookupAll(".table-row-cell")) {
                    Object item = ((TableRow<?>) node).getItem();
                    // Cells are reused, so matching the item's number finds the row that shows
                    // that order now.
                    if (item != null && number.equals(((OnLineOrderView) item).getCommandNum())) {
                        return ((TableRow<?>) node).getStyleClass();
                    }
                }
                return null;
            });
            if (classes != null || i == 50) {
                return classes;
            }
            Thread.sleep(100);
        }
    }

    @Test
    void actionsOnTheSelectedOrder() throws Exception {
        pick(LocalDate.of(2024, 5, 10));
        int popUps = AppLocal.listPopUp.size();
        // With no row selected, none of the four buttons changes the list, opens a pop-up or sends
        // a print job.
        press("#btn_cancel", "#btn_print", "#btn_detail", "#btn_caisse");
        assertEquals(List.of("103", "102", "101"), numbers());
        assertEquals(popUps, AppLocal.listPopUp.size());
        assertThrows(SocketTimeoutException.class, printer::accept);

        // Index 2 is order 101, the oldest of the day.
        select(2);
        press("#btn_print");
        try (Socket job = printer.accept(); InputStream in = job.getInputStream()) {
            // readAllBytes reads until the dialog closes the connection, so the text is the whole
            // job.
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text.contains("Chez Test") && text.contains("N° 101") && text.contains("2 x Pizza") && text.contains("Client101"), text);
        }
        press("#btn_detail");
        assertEquals(popUps + 1, AppLocal.listPopUp.size());
        assertEquals(2, TestSupport.fx(() -> {
            ListView<?> lines = (ListView<?>) AppLocal.listPopUp.get(popUps).getScene().lookup("#list_lines");
            // The pop-up is closed in the same FX task that reads it, so it does not outlive the
            // test.
            AppLocal.listPopUp.get(popUps).close();
            return lines.getItems().size();
        }));
        press("#btn_cancel");
        // Cancelling removes 101 from the table.
        assertEquals(List.of("103", "102"), numbers());
        select(0);
        // Index 0 is 103; sending it to the till removes it as well, leaving 102.
        press("#btn_caisse");
        assertEquals(List.of("102"), numbers());
        press("#btn_close");
        SwingUtilities.invokeAndWait(() -> assertFalse(dialog.isDisplayable()));
    }

    @Test
    void opensOnTheOrdersOfTheServiceDay() throws Exception {
        // Without a picked date the dialog shows the service day, so only 105, dated today, is
        // listed.
        assertEquals(List.of("105"), numbers());
    }

    @Test
    void unreachablePlatformOrNoRestaurantGivesNoOrders() throws Exception {
        // A null restaurant id skips the request, so the map holds only what the dialog fetched on
        // opening.
        new OrderOnLineService(null).updateUnsynchronizedOrders(java.sql.Date.valueOf(LocalDate.of(2024, 5, 10)));
        assertEquals(List.of(105), List.copyOf(AppVarUtils.QUEUED_ONLINE_ORDERS.keySet()));
        // With the platform stopped, the request fails and is only logged, so picking 10 May gives
        // an empty table rather than an error.
        platform.stop(0);
        assertTrue(pick(LocalDate.of(2024, 5, 10)).isEmpty());
    }
}
