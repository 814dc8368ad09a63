/*
 * Fills a test database with six tickets around 15/03/2024, then runs
 * ClotureService.sendStatistiqueEmail for that day against a one-shot fake SMTP server on a
 * loopback socket. The fake server runs on another thread through CompletableFuture while the
 * service sends on the test thread. Its transcript is parsed back into a MimeMessage, and the test
 * checks the recipient, the subject, figures in the HTML body and the attached workbook.
 */
package com.telvozo.service;

import static org.junit.jupiter.api.Assertions.*;

import com.telvozo.TestSupport;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.JRootApp;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/** ClotureService.sendStatistiqueEmail. */
class StatistiqueEmailTest {

    /** 15/03/2024 00:00 plus the minutes. */
    static Date at(int minutes) {
        // The minutes are multiplied as a long, so large offsets cannot overflow int; at(730) is
        // 12:10 and at(1439) is 23:59 on the same day.
        return new Date(new GregorianCalendar(2024, GregorianCalendar.MARCH, 15).getTimeInMillis() + minutes * 60000L);
    }

    /**
     * On 15/03: t1 (12:10, 10% off), t2 (13:30, 2 € off, a "divers" line), t3 paid then cancelled (13:45) with its refund t4 (13:50),
     * t5 unpaid (14:00); t6 on 16/03.
     */
    static void sales(Session s) throws Exception {
        // t5 has PAID 0, t4 mirrors t3 with negative units and totals, and the 'Fleurs' line has
        // PRODUCT -1 with DIVERS 1.
        for (String sql : new String[]{"INSERT INTO CATEGORIES (ID, NAME) VALUES (1, 'Pizzas'), (2, 'Boissons')",
            "INSERT INTO PRODUCTS (ID, NAME, CATEGORY) VALUES (1, 'Margherita', 1), (2, 'Reine', 1), (3, 'Cola', 2)",
            "INSERT INTO TICKETS (ID, TICKETID, PERSON, PAID, STATUS, TYPEDISCOUNT, DISCOUNT, TOTAL) VALUES ('t1', 1, '0', 1, 'paid', 'pourcentage', 10, 40.5), "
                + "('t2', 2, '1', 1, 'paid', 'somme', 2, 30.55), ('t3', 3, '0', 1, 'cancel', '', 0, 11), ('t4', 4, '0', 1, 'Refund', '', 0, -11), "
                + "('t5', 5, '0', 0, 'pending', '', 0, 44), ('t6', 6, '1', 1, 'paid', '', 0, 12)",
            "INSERT INTO TICKETLINES (TICKET, PRODUCT, NAME, UNITS, PRICE, TAXID, DIVERS, DISCOUNT) VALUES ('t1', 1, 'Margherita', 3, 11, '001', 0, 0), "
                + "('t1', 3, 'Cola', 1, 12, '002', 0, 1.5), ('t2', 2, 'Reine', 1, 22, '001', 0, 0), ('t2', -1, 'Fleurs', 1, 10.55, '000', 1, 0), "
                + "('t3', 1, 'Margherita', 1, 11, '001', 0, 0), ('t4', 1, 'Margherita', -1, 11, '001', 0, 0), ('t5', 2, 'Reine', 2, 22, '001', 0, 0), "
                + "('t6', 3, 'Cola', 1, 12, '002', 0, 0)",
            "INSERT INTO PAYMENTS (RECEIPT, PAYMENT, TOTAL) VALUES ('t1', 'CB', 30), ('t1', 'Espèces', 10.5), ('t2', 'Chèque', 24.55), ('t2', 'Avoir', 6), "
                + "('t3', 'Espèces', 11), ('t4', 'Espèces', -11), ('t6', 'CB', 12)"}) {
            DataLogicSales.exec(s, sql);
        }
        // Entry i dates ticket t(i+1), so the order must follow t1 to t6; 2040 minutes is 34
        // hours, that is 16/03 at 10:00, outside the reported day.
        int[] minutes = {730, 810, 825, 830, 840, 2040};
        for (int i = 0; i < minutes.length; i++) {
            DataLogicSales.exec(s, "INSERT INTO RECEIPTS (ID, DATENEW) VALUES (?, ?)", "t" + (i + 1), at(minutes[i]));
        }
    }

    /** One SMTP session on the server: returns the RCPT commands and the DATA. */
    static String[] smtp(ServerSocket server) {
        // accept blocks until the service connects, which is why smtp runs on a separate thread.
        try (Socket socket = server.accept()) {
            // ISO-8859-1 maps each byte to one char, so the DATA bytes come back unchanged when
            // re-encoded for the MimeMessage parse.
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            StringBuilder rcpt = new StringBuilder(), data = new StringBuilder();
            // An SMTP client waits for this 220 greeting before it sends its first command.
            out.print("220 test\r\n");
            out.flush();
            // Every command before QUIT, EHLO and MAIL included, gets 250, and the flush in the
            // loop update sends each reply before the next read.
            for (String line; !(line = in.readLine()).startsWith("QUIT"); out.flush()) {
                rcpt.append(line.startsWith("RCPT") ? line + "\n" : "");
                if (line.startsWith("DATA")) {
                    out.print("354 go\r\n");
                    out.flush();
                    while (!(line = in.readLine()).equals(".")) {
                        // SMTP doubles a leading dot in message lines, so one dot is stripped
                        // here; CRLF is added back because readLine drops line ends.
                        data.append(line.startsWith(".") ? line.substring(1) : line).append("\r\n");
                    }
                }
                out.print("250 ok\r\n");
            }
            return new String[]{rcpt.toString(), data.toString()};
        } catch (Exception ex) {
            // Any failure, including the connection closing before QUIT, completes the future
            // exceptionally, and get in the test rethrows it.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Adds the sales, emails for people '0' and '1', and a person '2' with role '1' and no email
     * to the database from TestSupport.app.
     */
    static JRootApp appWithSales() throws Exception {
        JRootApp app = TestSupport.app();
        sales(app.getSession());
        DataLogicSales.exec(app.getSession(), "UPDATE PEOPLE SET EMAIL = 'boss@example.test' WHERE ID = '0'");
        DataLogicSales.exec(app.getSession(), "UPDATE PEOPLE SET EMAIL = 'cash@example.test' WHERE ID = '1'");
        DataLogicSales.exec(app.getSession(), "INSERT INTO PEOPLE (ID, NAME, ROLE, EMAIL) VALUES ('2', 'Adjoint', '1', NULL)");
        return app;
    }

    @Test
    void mailsTheSynthesisAndTheDayWorkbookToUsersOfPermission5HavingAnEmail() throws Exception {
        JRootApp app = appWithSales();
        // Port 0 lets the system pick a free loopback port, and a backlog of 1 covers the single
        // expected connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // These are the standard javax.mail SMTP host and port properties, so they must be set
            // before the service sends.
            System.setProperty("mail.smtp.host", "127.0.0.1");
            System.setProperty("mail.smtp.port", "" + server.getLocalPort());
            CompletableFuture<String[]> received = CompletableFuture.supplyAsync(() -> smtp(server));
            // The range at(0) to at(1439) covers 15/03 only and leaves t6 out; "15/03" comes back
            // in the subject.
            new ClotureService(app.getM_dlSales(), app).sendStatistiqueEmail(at(0), at(1440 - 1), "15/03");
            // Waiting at most 30 seconds makes a send that never connects fail rather than hang.
            String[] got = received.get(30, TimeUnit.SECONDS);

            // Exactly one RCPT line is expected: person '1' also has an email yet gets no mail,
            // and person '2' has none.
            assertEquals("RCPT TO:<boss@example.test>\n", got[0]);
            MimeMessage message = new MimeMessage(javax.mail.Session.getInstance(new Properties()),
                    new ByteArrayInputStream(got[1].getBytes(StandardCharsets.ISO_8859_1)));
            assertEquals("Rapport de Synthese: 15/03", message.getSubject());
            Multipart parts = (Multipart) message.getContent();
            String html = (String) parts.getBodyPart(0).getContent();
            // CB 30,00 is t1's card payment (t6's 12 falls on 16/03); Pizzas 55,00 is 3×11 + 22;
            // 13h 30,55 is t2; 6,50 is t1's 10% of 45 (4,50) plus t2's 2; 71,05 is 40,5 + 30,55,
            // with t3 and t4 netting to zero and unpaid t5 absent.
            for (String text : new String[]{"CB|30,00", "Pizzas : 55,00", "Produits Divers : 10,55", "13h|30,55",
                "commandes |6,50", "total  |71,05"}) {
                // The bar stands for a cell boundary, so each label and its amount must sit in
                // adjacent cells, with the amount right-aligned.
                assertTrue(html.contains(text.replace("|", "</td><td align=\"right\">")), text);
            }
            Part attachment = parts.getBodyPart(1);
            assertEquals("Z-caisse (15-03-2024).xlsx", attachment.getFileName());
            try (XSSFWorkbook book = new XSSFWorkbook(attachment.getInputStream())) {
                // Row 1 must hold the day's 71,05 in its second cell, and the sheet must have no
                // row 2.
                assertEquals(71.05, book.getSheetAt(0).getRow(1).getCell(1).getNumericCellValue(), 1e-9);
                assertNull(book.getSheetAt(0).getRow(2));
            }
        }
    }
}
