/*
 * Tests the reprint window (`popUpPrint`) loaded from its FXML and initialised with a fresh
 * `Stage` and the app, against a database reseeded before each test. Every printer is pointed at
 * one loopback sink shared by the whole class, so each print job lands in `jobs`. The `jobs(n)`
 * helper joins the received jobs with "#" so that the regular expressions can stay inside one job
 * using `[^#]*`. Tests then drive the window through its FXML namespace, opening it with `open`
 * and picking rows with `select`. They check the listing and date navigation, kitchen, receipt,
 * label and credit-note printing, resending to the kitchen display over RMI, and cancellation with
 * a signed refund.
 */
package com.telvozo.controllers;

import static com.telvozo.TestSupport.day;
import static com.telvozo.TestSupport.on;
import static org.junit.jupiter.api.Assertions.*;

import com.telvozo.TestSupport;
import com.telvozo.basic.BasicStorage;
import com.telvozo.controllers.displayKitchen.AddOrderInterface;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.admin.User;
import com.telvozo.pos.forms.*;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.ticket.*;
import com.telvozo.pos.util.CSVUtil;
import com.telvozo.service.ArchivageService;

import java.awt.Window;
import java.io.File;
import java.net.*;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.*;
import java.util.concurrent.*;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.*;
import javafx.stage.Stage;
import javax.swing.JLabel;
import org.junit.jupiter.api.*;

/** The reprint window as the till opens it, printers pointing at a sink on a local port. */
class popUpPrintTest {

    static BlockingQueue<String> jobs;
    static String ip;
    JRootApp app;
    Map<String, Object> ns;
    popUpPrint p;

    @BeforeAll
    static void sink() throws Exception {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        ip = "127.0.0.1:" + server.getLocalPort();
        jobs = TestSupport.sink(server);
    }

    /**
     * Polls up to 100 times at 100 ms, about 10 seconds, then asserts one final call. A condition
     * that never holds therefore fails instead of hanging.
     */
    static void until(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 100 && !c.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(c.call());
    }

    static void notice(String text) throws Exception {
        // Matches a visible Swing `NotifyWindow` whose first content component is a `JLabel` with
        // exactly this text.
        until(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof NotifyWindow && w.isVisible()
                && text.equals(((JLabel) ((NotifyWindow) w).getContentPane().getComponent(0)).getText())));
    }

    static String jobs(int n) throws Exception {
        String all = "";
        for (int i = 0; i < n; i++) {
            // Each job waits up to 10 seconds. `requireNonNull` turns a missing job into a failure
            // instead of the text "null".
            all += Objects.requireNonNull(jobs.poll(10, TimeUnit.SECONDS)) + "#";
        }
        return all;
    }

    void exec(String sql, Object... values) throws Exception {
        DataLogicSales.exec(app.getSession(), sql, values);
    }

    Object value(String sql, Object... values) throws Exception {
        return DataLogicSales.find(app.getSession(), sql, dr -> dr.getString(1), values);
    }

    /**
     * Creates the receipt and ticket pair with the same id. `TICKETID` and `NUMERO_ORDER` both get
     * `n`, and status is "paid" or "pending" to match the flag.
     */
    void order(String id, Date date, int n, String person, boolean paid, double total) throws Exception {
        exec("INSERT INTO RECEIPTS (ID, DATENEW) VALUES (?, ?)", id, date);
        exec("INSERT INTO TICKETS (ID, TICKETID, NUMERO_ORDER, PERSON, STATUS, PAID, TOTAL, TYPE, IDTABLE) VALUES (?, ?, ?, ?, ?, ?, ?, 'Sur Place', 1)",
                id, n, n, person, paid ? "paid" : "pending", paid, total);
    }

    void line(String ticket, int product, String name, double price, String place, String time) throws Exception {
        exec("INSERT INTO TICKETLINES (TICKET, PRODUCT, NAME, PRICE, TAXID, PLACE_SERVED, TIME_SERVED) VALUES (?, ?, ?, ?, '001', ?, ?)", ticket, product, name, price, place, time);
    }

    /** Printers, products, a signed paid order 'a' and a pending 'b' today, a closed paid 'c' yesterday. */
    @BeforeEach
    void seed() throws Exception {
        // Every test runs with the receipt printer on the sink, service.start "0", service.end
        // "-1", and the reprint limit turned on with a count of "2".
        app = TestSupport.app("printer.caisse", ip, "service.start", "0", "service.end", "-1", "rappelTicket.limited", "yes", "rappelTicket.limited.count", "2");
        BasicStorage.put(BasicStorage.APP_ROOT_INSTANCE, app);
        // The rows are expected to get ids 1 to 4 in this order, and the product columns below
        // refer to printers by these ids. The display printer starts with an empty IP.
        exec("INSERT INTO PRINTERS (NAME, IP, TYPE) VALUES ('Cuisine', ?, 'p'), ('Bar', ?, 'p'), ('Etiq', ?, 'p'), ('Ecran', '', 'display')", ip, ip, ip);
        // Only Pizza has a label printer (3) and the kitchen display (4). Dessert and Soda use -1
        // for both, and Soda goes to printer 2.
        exec("INSERT INTO PRODUCTS (ID, NAME, PRINTER, PRINTERLABEL, DISPLAY_KITCHEN) VALUES (1, 'Pizza', 1, 3, 4), (2, 'Dessert', 1, -1, -1), (3, 'Soda', 2, -1, -1)");
        exec("INSERT INTO PLACES (ID, NUMBER) VALUES (1, 7)");
        exec("INSERT INTO MARQUE_NF (COMPANY) VALUES ('Resto')");
        // Order a totals 12 + 8 + 3 = 23. Dessert is marked served "later" and Soda is set to take
        // away, which puts them in different kitchen groups.
        order("a", day(0, 12), 1, "0", true, 23);
        line("a", 1, "Pizza", 12, null, null);
        line("a", 2, "Dessert", 8, null, "later");
        line("a", 3, "Soda", 3, "A Emporter", null);
        Date signed = new Date(System.currentTimeMillis() - 1000);
        // A grand total and a header for a, both signed "S0", mark a as already recorded, dated
        // one second in the past.
        exec("INSERT INTO GRAND_TOTAL (ID, NUM_DOC, TIMESTAMP_GDH, CUMUL, CUMUL_PERPETUAL, TICKET, TVA10, SIGNATURE) VALUES ('a', '1', ?, 23, 23, 'a', 2.09, 'S0')", signed);
        exec("INSERT INTO ENTETE (ID, NUM_DOC, COMPANY, TIMESTAMP_GDH, TYPE_OPERATION, TICKET, SIGNATURE) VALUES ('a', '1', 'Resto', ?, 'vente', 'a', 'S0')", signed);
        order("b", day(0, 11), 2, "1", false, 5);
        line("b", 1, "Pizza", 5, null, null);
        order("c", day(-1, 12), 3, "0", true, 4);
        exec("UPDATE TICKETS SET CLOSED = 1 WHERE ID = 'c'");
    }

    /**
     * Opens as user "0" with role "1" and selects the row of the given order number.
     */
    void openOn(int order) throws Exception {
        open("0", "1");
        select(order, null);
    }

    void open(String user, String role) throws Exception {
        AppLocal.user = new User(user, "U", "", role);
        jobs.clear();
        // Loads the FXML and runs `init` through `TestSupport.fx`. Checked exceptions are rethrown
        // unchecked because the lambda cannot throw them. The namespace is kept so controls can be
        // reached by fx:id.
        p = TestSupport.fx(() -> {
            try {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/popUpPrint.fxml"));
                loader.load();
                ns = loader.getNamespace();
                loader.<popUpPrint>getController().init(new Stage(), app);
                return loader.<popUpPrint>getController();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    List<TicketInfoViewRappel> rows() throws Exception {
        return TestSupport.fx(() -> new ArrayList<>(((TableView<TicketInfoViewRappel>) ns.get("tableView")).getItems()));
    }

    void select(int number, String etat) throws Exception {
        List<TicketInfoViewRappel> rows = rows();
        int row = 0;
        // Scans for the first row with this order number and, when `etat` is given, this state. It
        // throws `IndexOutOfBoundsException` if no row matches.
        while (rows.get(row).getNumOrder() != number || etat != null && !etat.equals(rows.get(row).getEtatOrder())) {
            row++;
        }
        int r = row;
        // The row index is copied into an effectively final local so the lambda can capture it.
        on(() -> ((TableView) ns.get("tableView")).getSelectionModel().clearAndSelect(r));
    }

    void fire(String id) throws Exception {
        on(() -> ((Button) ns.get(id)).fire());
    }

    @Test
    void listsTheServiceDayMovesOneDayAndLimitsCashiers() throws Exception {
        open("0", "1");
        List<TicketInfoViewRappel> rows = rows();
        // Today lists orders 1 and 2. Order 3 is dated yesterday, so it shows only after moving
        // back one day.
        assertEquals(List.of(1, 2), rows.stream().map(TicketInfoViewRappel::getNumOrder).toList());
        assertEquals("7 Terminée Administrateur En cours", rows.get(0).getTableOrder() + " " + rows.get(0).getEtatOrder() + " "
                + rows.get(0).getServeurOrder() + " " + rows.get(1).getEtatOrder());
        fire("btn_previous_date");
        assertEquals("Hier", TestSupport.fx(((Label) ns.get("jdate"))::getText));
        assertEquals(3, rows().get(0).getNumOrder());
        fire("btn_next_date");
        assertEquals("Aujourd'hui", TestSupport.fx(((Label) ns.get("jdate"))::getText));
        assertEquals(2, rows().size());
        // Orders d and e are an hour old, and b is moved five hours back. Cashier user "1" with
        // role "2" must then see only d (number 4), since e belongs to user "0" and a and c belong
        // to user "0" too.
        order("d", new Date(System.currentTimeMillis() - 3600000), 4, "1", false, 1);
        order("e", new Date(System.currentTimeMillis() - 3600000), 5, "0", false, 1);
        exec("UPDATE RECEIPTS SET DATENEW = ? WHERE ID = 'b'", new Date(System.currentTimeMillis() - 5 * 3600000));
        open("1", "2");
        assertEquals(List.of(4), rows().stream().map(TicketInfoViewRappel::getNumOrder).toList());
    }

    @Test
    void kitchenTicketsPerPrinterAndGroup() throws Exception {
        openOn(1);
        fire("btn_kitchen");
        // One order gives three jobs: Pizza and the later Dessert go to Cuisine as two separate
        // groups, and the take-away Soda goes to Bar.
        String all = jobs(3);
        assertTrue(all.matches("(?s).*Cuisine\nSur Place\nCommande N° 1\nTable 7\n[^#]*\n1 x Pizza\n\n.*"), all);
        assertTrue(all.matches("(?s).*Cuisine\nSur Place - Plus tard\n[^#]*\n1 x Dessert\n\n.*"), all);
        assertTrue(all.matches("(?s).*Bar\nA Emporter\n[^#]*\n1 x Soda\n\n.*"), all);
    }

    @Test
    void receiptThenNumberedDuplicatesAndPendingAsCommande() throws Exception {
        openOn(1);
        int[] n = {0};
        // The first print is titled with the operation type "vente", and each later print is a
        // numbered duplicate. After each print, `NB_PRINT` plus the `DUPLICATA` row count must
        // reach the print count.
        for (String title : new String[]{"vente", "DUPLICATA N° 1", "DUPLICATA N° 2"}) {
            fire("btn_caisse");
            String job = jobs(1);
            assertTrue(job.contains("\n" + title + "\nCommande N° 1  Ticket N° 1") && job.contains("TOTAL TTC : 23,00"), job);
            n[0]++;
            until(() -> value("SELECT NB_PRINT + (SELECT COUNT(*) FROM DUPLICATA) FROM ENTETE").equals("" + n[0]));
        }
        // Duplicates do not raise `NB_PRINT`, which stays at 1 after three prints.
        assertEquals("1", value("SELECT NB_PRINT FROM ENTETE WHERE TICKET = 'a'"));
        // Sorting by number in descending order changes the row order, and `select` still finds
        // order 2 by its number. The pending order prints titled "Commande".
        on(() -> {
            TableColumn number = (TableColumn) ns.get("num_order");
            number.setSortType(TableColumn.SortType.DESCENDING);
            ((TableView) ns.get("tableView")).getSortOrder().setAll(number);
        });
        select(2, null);
        fire("btn_caisse");
        assertTrue(jobs(1).contains("\nCommande\n"));
    }

    @Test
    void labelsAndCreditNote() throws Exception {
        exec("INSERT INTO TICKET_AVOIR (AMOUNT, BAR_CODE, TICKET) VALUES (5, 'AV1', 'a')");
        openOn(1);
        fire("btn_label");
        // Only Pizza has a label printer, so exactly one label is sent, and it carries the paid
        // marker.
        assertTrue(jobs(1).matches("(?s)N° 1  Sur Place\n1 x Pizza\n.*PAYEE.*"));
        fire("btn_avoir");
        String job = jobs(1);
        // The credit note is printed under the company name with its amount and code.
        assertTrue(job.startsWith("Resto\n") && job.contains("Montant : 5,00") && job.contains("Code : AV1"), job);
    }

    @Test
    void resendToKitchenDisplayOrNotice() throws Exception {
        List<TicketInfo> received = new CopyOnWriteArrayList<>();
        AddOrderInterface display = received::add;
        // A free port is found by opening and closing a socket. An RMI registry is created on it,
        // holding an exported callback that collects every ticket the display receives.
        ServerSocket free = new ServerSocket(0);
        int rmi = free.getLocalPort();
        free.close();
        LocateRegistry.createRegistry(rmi).rebind("TestRMI", UnicastRemoteObject.exportObject(display, 0));
        exec("UPDATE PRINTERS SET IP = ? WHERE TYPE = 'display'", "127.0.0.1:" + rmi);
        // A "Divers" line with no product is added to order a. Only Pizza then reaches the
        // display, the sole product routed to it.
        exec("INSERT INTO TICKETLINES (TICKET, NAME, PRICE, TAXID, DIVERS) VALUES ('a', 'Divers', 4, '002', 1)");
        openOn(1);
        fire("btn_dk");
        until(() -> received.size() == 1);
        assertEquals(List.of("Pizza"), received.get(0).getLines().stream().map(TicketLineInfo::getNameProduct).toList());
        // After the display IP is moved to port 1, the resend fails and the notice must appear.
        exec("UPDATE PRINTERS SET IP = ? WHERE TYPE = 'display'", "127.0.0.1:1");
        fire("btn_dk");
        notice("La connexion à l'ecran de suivi a échoué.");
    }

    @Test
    void cancelPaidOrderWithSignedChainedRefundThenPendingAndDuplicateRefund() throws Exception {
        openOn(1);
        fire("btn_cancel");
        // Validating with an empty reason must be refused with a notice before anything is
        // printed.
        fire("btn_cancel_validate");
        notice("Merci de saisir la raison d'annulation de la commande !");
        on(() -> ((TextArea) ns.get("raison")).setText("erreur"));
        fire("btn_cancel_validate");
        String all = jobs(3);
        // The refund gets ticket number 4 (1 to 3 are taken) with negated lines and a total of
        // -23,00. Cuisine and Bar each get an "ANNULATION" job for their items.
        assertTrue(all.matches("(?s).*\nRemboursement\nCommande N° 1  Ticket N° 4\n.*-1 x Pizza.*TOTAL TTC : -23,00.*"), all);
        assertTrue(all.matches("(?s).*Cuisine\n\\*\\*\\* ANNULATION \\*\\*\\*\nSur Place\n[^#]*Pizza\n1 x Dessert\n.*"), all);
        assertTrue(all.matches("(?s).*Bar\n\\*\\*\\* ANNULATION [^#]*Soda.*"), all);
        assertEquals("cancel erreur", value("SELECT STATUS || ' ' || REASON_CANCEL FROM TICKETS WHERE ID = 'a'"));
        assertNotNull(value("SELECT ID FROM TICKETS WHERE CANCELED_TICKET_ID = 'a' AND STATUS = 'Refund' AND TOTAL = -23"));
        DataLogicSales dl = app.getM_dlSales();
        // The day's headers must pass the archive check with no errors, and exporting the signed
        // grand totals to CSV must report no errors. Both confirm the refund was chained onto
        // "S0".
        assertEquals(List.of(), new ArchivageService(dl, "0").cheackEnteteBetween("j", new Date()));
        List<String> errors = new ArrayList<>();
        CSVUtil.writeSignedStringsToCSVFile(File.createTempFile("gtt", ".csv"), dl.getGrandTotalTicketByPeriode("j", new Date()), "", "0", errors);
        assertEquals(List.of(), errors);

        // Waits until the refund header's `NB_PRINT` reaches 1, so the reprint below comes out as
        // duplicate number 1 of ticket 4.
        until(() -> "1".equals(value("SELECT NB_PRINT FROM ENTETE WHERE TYPE_OPERATION = 'Remboursement'")));
        select(1, "Annulée");
        fire("btn_caisse");
        String refund = jobs(1);
        assertTrue(refund.contains("\nDUPLICATA N° 1\nCommande N° 1  Ticket N° 4\n") && refund.contains("TOTAL TTC : -23,00"), refund);
        // Cancelling pending order b needs no refund. Only its status is expected to become
        // "cancel".
        select(2, null);
        fire("btn_cancel");
        on(() -> ((TextArea) ns.get("raison")).setText("parti"));
        fire("btn_cancel_validate");
        until(() -> "cancel".equals(value("SELECT STATUS FROM TICKETS WHERE ID = 'b'")));
        select(1, "remboursement");
        fire("btn_duplicate");
        // Duplicating the refund row yields `getResult()` holding the original ticket a and
        // `true`.
        assertEquals("a true", ((TicketInfo) p.getResult()[0]).getId() + " " + p.getResult()[1]);
    }

    @Test
    void duplicateShowsItsOrderNumberOnTheTillScreen() throws Exception {
        // With `TICKETID` changed to 4, the till label must still read order 1, so the label shows
        // the order number and not the ticket id.
        exec("UPDATE TICKETS SET TICKETID = 4 WHERE ID = 'a'");
        AppLocal.user = new User("0", "U", "", "1");
        app.showCaisse();
        // The click is queued with `runLater`, so this thread does not wait on it. The popup is
        // then found by polling for a window containing `#btn_duplicate`.
        javafx.application.Platform.runLater(() -> app.getFxPanel().getScene().getRoot().lookupAll(".button").stream()
                .filter(b -> ((Button) b).getText().equals("Rappel ticket")).forEach(b -> ((Button) b).fire()));
        until(() -> TestSupport.fx(() -> javafx.stage.Window.getWindows().stream().anyMatch(w -> w.getScene().lookup("#btn_duplicate") != null)));
        on(() -> {
            javafx.scene.Scene pop = javafx.stage.Window.getWindows().stream().filter(w -> w.getScene().lookup("#btn_duplicate") != null).findFirst().get().getScene();
            ((TableView<?>) pop.lookup("#tableView")).getSelectionModel().clearAndSelect(0);
            ((Button) pop.lookup("#btn_duplicate")).fire();
        });
        until(() -> TestSupport.fx(() -> ((Label) app.getFxPanel().getScene().lookup("#lbl_result")).getText()).equals("Commande 1 : 23,00 €"));
    }

    @Test
    void cancelRefusesClosedAndPartlyPaidOrders() throws Exception {
        // A paid unit on b makes it partly paid, which the cancel button must refuse.
        exec("UPDATE TICKETLINES SET UNITS_PAID = 1 WHERE TICKET = 'b'");
        open("0", "1");
        // Order c is in yesterday's closed period, so cancelling it must be refused with the
        // closed-period notice.
        fire("btn_previous_date");
        select(3, null);
        fire("btn_cancel");
        notice("Impossible d'annuler ce Ticket,il appartient à une periode cloturé .");
        fire("btn_next_date");
        select(2, null);
        fire("btn_cancel");
        notice("Vous ne pouvez pas annuler une commande partiellement encaissé");
        // The reason pane must still have no parent after both refusals, so neither cancel opened
        // it.
        assertNull(TestSupport.fx(() -> ((javafx.scene.Node) ns.get("pane_raison")).getParent()));
    }
}
