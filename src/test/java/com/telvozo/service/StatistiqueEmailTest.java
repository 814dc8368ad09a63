package com.telvozo.service;

import static com.telvozo.dao.DataLogicStatsTest.at;
import static org.junit.jupiter.api.Assertions.*;

import com.telvozo.TestSupport;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.dao.DataLogicStatsTest;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.util.LogToFile;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/** Jobs of issue F: ClotureService.sendStatistiqueEmail. */
class StatistiqueEmailTest {

    /** One SMTP session on the server: returns the RCPT commands and the DATA. */
    static String[] smtp(ServerSocket server) {
        try (Socket socket = server.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            StringBuilder rcpt = new StringBuilder(), data = new StringBuilder();
            out.print("220 test\r\n");
            out.flush();
            for (String line; !(line = in.readLine()).startsWith("QUIT"); out.flush()) {
                rcpt.append(line.startsWith("RCPT") ? line + "\n" : "");
                if (line.startsWith("DATA")) {
                    out.print("354 go\r\n");
                    out.flush();
                    while (!(line = in.readLine()).equals(".")) {
                        data.append(line.startsWith(".") ? line.substring(1) : line).append("\r\n");
                    }
                }
                out.print("250 ok\r\n");
            }
            return new String[]{rcpt.toString(), data.toString()};
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    static JRootApp appWithSales() throws Exception {
        JRootApp app = TestSupport.app();
        DataLogicStatsTest.sales(app.getSession());
        DataLogicSales.exec(app.getSession(), "UPDATE PEOPLE SET EMAIL = 'boss@example.test' WHERE ID = '0'");
        DataLogicSales.exec(app.getSession(), "UPDATE PEOPLE SET EMAIL = 'cash@example.test' WHERE ID = '1'");
        DataLogicSales.exec(app.getSession(), "INSERT INTO PEOPLE (ID, NAME, ROLE, EMAIL) VALUES ('2', 'Adjoint', '1', NULL)");
        return app;
    }

    @Test
    void mailsTheSynthesisAndTheDayWorkbookToUsersOfPermission5HavingAnEmail() throws Exception {
        JRootApp app = appWithSales();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("mail.smtp.host", "127.0.0.1");
            System.setProperty("mail.smtp.port", "" + server.getLocalPort());
            CompletableFuture<String[]> received = CompletableFuture.supplyAsync(() -> smtp(server));
            new ClotureService(app.getM_dlSales(), app).sendStatistiqueEmail(at(0), at(1440 - 1), "15/03");
            String[] got = received.get(30, TimeUnit.SECONDS);

            assertEquals("RCPT TO:<boss@example.test>\n", got[0]);
            MimeMessage message = new MimeMessage(javax.mail.Session.getInstance(new Properties()),
                    new ByteArrayInputStream(got[1].getBytes(StandardCharsets.ISO_8859_1)));
            assertEquals("Rapport de Synthese: 15/03", message.getSubject());
            Multipart parts = (Multipart) message.getContent();
            String html = (String) parts.getBodyPart(0).getContent();
            for (String text : new String[]{"CB|30,00", "Pizzas : 55,00", "Produits Divers : 10,55", "13h|30,55",
                "commandes |6,50", "total  |71,05"}) {
                assertTrue(html.contains(text.replace("|", "</td><td align=\"right\">")), text);
            }
            Part attachment = parts.getBodyPart(1);
            assertEquals("Z-caisse (15-03-2024).xlsx", attachment.getFileName());
            try (XSSFWorkbook book = new XSSFWorkbook(attachment.getInputStream())) {
                assertEquals(71.05, book.getSheetAt(0).getRow(1).getCell(1).getNumericCellValue(), 1e-9);
                assertNull(book.getSheetAt(0).getRow(2));
            }
        }
    }

    @Test
    void withNoSmtpServerTheFailureIsLogged() throws Exception {
        JRootApp app = appWithSales();
        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", "" + port);

        new ClotureService(app.getM_dlSales(), app).sendStatistiqueEmail(at(0), at(1440 - 1), "15/03");

        assertTrue(Files.readString(Path.of(LogToFile.logFile)).contains("MailConnectException"));
        assertEquals(40.5, app.getM_dlSales().getCAbyUser(at(0), at(1440 - 1)).get(0).getTotal(), 1e-9);
    }
}
