/*
 * Each print method builds its text with line and then sends it: kitchen tickets and labels go to
 * each PrinterInfo's own address, while receipts, credit notes and online orders go to the
 * printer.caisse setting read from the root view stored in BasicStorage. After a send succeeds,
 * the Decreaser records the printing. The methods that go through sendLogged only log a failure,
 * while printLabel lets the IOException reach its caller. The text is plain UTF-8 with no printer
 * control codes.
 */
package com.telvozo.pos.printer;

import com.telvozo.basic.BasicStorage;
import com.telvozo.beans.OrderOnLine;
import com.telvozo.beans.TicketAvoir;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.LogToFile;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Formats the documents of the till (receipts, kitchen tickets, labels, credit notes, online orders)
 * as text and writes each one to its printer's raw TCP socket ("host[:port]", port 9100 when absent).
 */
public class PrinterHelper {

    /**
     * Day/month/year with 24-hour time, one instance shared by every document.
     */
    public static final SimpleDateFormat dateFormatterFull = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    /** Writes the text to the printer at "host[:port]". */
    static void send(String address, String text) throws IOException {
        // For example "kitchen" connects on port 9100 and "kitchen:9101" on 9101; a non-numeric
        // port throws NumberFormatException.
        String[] hostPort = address.trim().split(":");
        try (Socket socket = new Socket()) {
            // The connect times out after 3000 ms; nothing is read back, and the socket closes
            // right after the write.
            socket.connect(new InetSocketAddress(hostPort[0], hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : 9100), 3000);
            socket.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Address of the receipt printer: the setting printer.caisse. */
    static String caisse() {
        // Null until StartPOS registers the root panel, in which case the local fallback is used.
        AppView app = (AppView) BasicStorage.getObject(BasicStorage.APP_ROOT_INSTANCE);
        String address = app == null ? null : app.getProperties().getProperty("printer.caisse");
        // A missing or empty setting falls back to local port 9100.
        return address == null || address.isEmpty() ? "127.0.0.1:9100" : address;
    }

    /**
     * The decreaser runs only if the send did not throw; every exception, including one thrown by
     * decrease, is logged and swallowed.
     */
    private static void sendLogged(String address, String text, Decreaser decreaser) {
        try {
            send(address, text);
            if (decreaser != null) {
                decreaser.decrease();
            }
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    /**
     * Null parts print as nothing, so missing fields leave blank text rather than "null"; each
     * call still ends its line.
     */
    private static StringBuilder line(StringBuilder text, Object... parts) {
        for (Object part : parts) {
            text.append(part == null ? "" : part);
        }
        return text.append('\n');
    }

    /**
     * Six lines: company, address, zip code with city and country, SIRET and NAF codes, VAT
     * number, then the header text; empty fields still print their labels.
     */
    private static StringBuilder header(EnteteInfo entete) {
        StringBuilder text = new StringBuilder();
        line(text, entete.getCompany());
        line(text, entete.getAddress());
        line(text, entete.getZipCode(), " ", entete.getCity(), " ", entete.getCountry());
        line(text, "SIRET ", entete.getSiret(), " NAF ", entete.getCodeNAF());
        line(text, "TVA ", entete.getTvaIntra());
        return line(text, entete.getHeader());
    }

    /**
     * Sends one label per matching line per printer, each over its own connection, and skips
     * separator lines. A failed send throws here, stops the remaining labels and skips decrease;
     * otherwise decrease runs once at the end, even when no label matched.
     */
    public void printLabel(TicketInfo ticket, String status, List<PrinterInfo> printers, Decreaser decreaser) throws IOException {
        for (PrinterInfo printer : printers) {
            for (TicketLineInfo l : ticket.getLines()) {
                if (printer != null && !l.isNext() && l.getPrinterLabel() == printer.getId()) {
                    StringBuilder text = line(new StringBuilder(), "N° ", ticket.getNumero_order(), "  ", ticket.getType());
                    line(text, AppVarUtils.printMultiply(l.getMultiply()), " x ", l.getNameProduct());
                    line(text, l.getIngredientsInclus());
                    line(text, status, "  ", dateFormatterFull.format(ticket.getDate()), "\n\n");
                    send(printer.getIp(), text.toString());
                }
            }
        }
        if (decreaser != null) {
            decreaser.decrease();
        }
    }

    /** Whether the line (or one product of the menu) goes to the printer. */
    private static boolean forPrinter(TicketLineInfo l, PrinterInfo printer) {
        // A line goes to the printer if the line itself or any of its component products is
        // assigned there, so a menu on printer 1 with a dessert on printer 2 prints on both.
        boolean found = l.getPrinterID() == printer.getId();
        for (ProductTicket p : l.getListProducts()) {
            found |= p.getPrinterID() == printer.getId();
        }
        return found;
    }

    /** The kitchen ticket of the printer's lines under the title, or null when none of the lines is for it. */
    private static String kitchen(TicketInfo ticket, String title, PrinterInfo printer, List<TicketLineInfo> lines, boolean displayQuantity,
            boolean displayNumOrder, boolean displayNameServeur, String message) {
        StringBuilder body = new StringBuilder();
        boolean any = false;
        // A null list counts as empty, so it produces no ticket.
        for (TicketLineInfo l : lines == null ? new ArrayList<TicketLineInfo>() : lines) {
            // SUITE separators go to every printer but do not count as content, so a list holding
            // only separators still returns null.
            if (l.isNext()) {
                line(body, "------ SUITE ------");
            } else if (forPrinter(l, printer)) {
                any = true;
                line(body, displayQuantity ? AppVarUtils.printMultiply(l.getMultiply()) + " x " : "", l.getNameProduct());
                for (ProductTicket p : l.getListProducts()) {
                    // Under each line, only the components for this printer are listed.
                    if (p.getPrinterID() == printer.getId()) {
                        line(body, "   - ", p.getName());
                    }
                }
            }
        }
        if (!any) {
            return null;
        }
        StringBuilder text = line(new StringBuilder(), printer.getName());
        if (message != null) {
            line(text, "*** ", message, " ***");
        }
        line(text, title);
        if (displayNumOrder) {
            line(text, "Commande N° ", ticket.getNumero_order());
        }
        if (ticket.getTable() != null) {
            line(text, "Table ", ticket.getTable().getNumber());
        }
        if (displayNameServeur && ticket.getUser() != null) {
            line(text, "Serveur : ", ticket.getUser().getName());
        }
        // The time printed is the moment of printing, unlike receipts and labels, which show the
        // ticket's date.
        line(text, dateFormatterFull.format(new Date()));
        return text.append(body).append("\n\n\n").toString();
    }

    public void printKitchenTickets(TicketInfo ticket, String type, List<PrinterInfo> printers, List<TicketLineInfo> lines,
            List<TicketLineInfo> linesSpLater, List<TicketLineInfo> linesEmp, List<TicketLineInfo> linesEmpLater,
            boolean displayQuantity, boolean printFond, boolean isSeparate, boolean displayNumOrder,
            boolean displayNameServeur, String message, Decreaser decreaser) {
        // Titles and lists alternate: even indices hold the titles and odd indices their lines, so
        // index 2, "A Emporter", goes with linesEmp at index 3.
        Object[] groups = {type, lines, "A Emporter", linesEmp, type + " - Plus tard", linesSpLater, "A Emporter - Plus tard", linesEmpLater};
        for (PrinterInfo printer : printers) {
            // A printer can get up to four tickets, or one per matching line when isSeparate is
            // set; the decreaser runs after each successful send, so it can run several times or
            // not at all.
            for (int g = 0; g < groups.length; g += 2) {
                List<TicketLineInfo> group = (List<TicketLineInfo>) groups[g + 1];
                // A null group is wrapped as a single null list, which kitchen treats as empty.
                for (List<TicketLineInfo> part : isSeparate && group != null ? split(group) : Collections.singletonList(group)) {
                    String text = kitchen(ticket, (String) groups[g], printer, part, displayQuantity, displayNumOrder, displayNameServeur, message);
                    if (text != null) {
                        sendLogged(printer.getIp(), text, decreaser);
                    }
                }
            }
        }
    }

    /** One list per line, for printers that print each product apart (setting separate.option). */
    private static List<List<TicketLineInfo>> split(List<TicketLineInfo> lines) {
        List<List<TicketLineInfo>> parts = new ArrayList<>();
        for (TicketLineInfo l : lines) {
            parts.add(Collections.singletonList(l));
        }
        return parts;
    }

    public void printKitchenTicketCanceld(TicketInfo ticket, List<PrinterInfo> printers, List<TicketLineInfo> lines,
            boolean displayNumOrder, boolean displayNameServeur, Decreaser decreaser) {
        for (PrinterInfo printer : printers) {
            // Quantities are always shown, and ANNULATION is printed as the banner.
            String text = kitchen(ticket, ticket.getType(), printer, lines, true, displayNumOrder, displayNameServeur, "ANNULATION");
            if (text != null) {
                sendLogged(printer.getIp(), text, decreaser);
            }
        }
    }

    /** The receipt of the order (impressionNumber 0), or its duplicate numbered impressionNumber. */
    public void printRappelTickets(int numOrder, TicketInfo ticket, EnteteInfo entete, long impressionNumber, Decreaser decreaser) {
        // An impressionNumber of 0 prints the operation type as the title; any other value prints
        // "DUPLICATA N° n".
        StringBuilder text = header(entete);
        line(text, impressionNumber == 0 ? entete.getTypeOperation() : "DUPLICATA N° " + impressionNumber);
        line(text, "Commande N° ", numOrder, "  Ticket N° ", entete.getNumDoc());
        line(text, dateFormatterFull.format(ticket.getDate()), "  ", ticket.getType());
        if (ticket.getTable() != null) {
            line(text, "Table ", ticket.getTable().getNumber());
        }
        line(text, "Serveur : ", ticket.getUser() == null ? "" : ticket.getUser().getName());
        // A TreeMap lists the rates in ascending order.
        Map<Double, Double> taxes = new TreeMap<>();
        for (TicketLineInfo l : ticket.getLines()) {
            if (!l.isNext()) {
                // Line total is quantity times unit price, so 2 x 4.50 gives 9.00.
                double total = l.getMultiply() * l.getPrice();
                line(text, AppVarUtils.printMultiply(l.getMultiply()), " x ", l.getNameProduct(), "  ", AppVarUtils.printPrice(total));
                double rate = l.getTaxInfo() == null ? 0 : l.getTaxInfo().getRate();
                // VAT is extracted from a tax-inclusive amount as total*rate/(1+rate), so 9.00 at
                // rate 0.10 gives about 0.82; amounts are summed per rate, and a line with no tax
                // info counts at rate 0.
                taxes.merge(rate, total * rate / (1 + rate), Double::sum);
            }
        }
        // The printed total comes from the ticket itself, not from the line sums above.
        line(text, "TOTAL TTC : ", AppVarUtils.printPrice(ticket.getTotal()));
        for (Map.Entry<Double, Double> tax : taxes.entrySet()) {
            // Rates are stored as fractions and printed multiplied by 100.
            line(text, "TVA ", tax.getKey() * 100, "% : ", AppVarUtils.printPrice(tax.getValue()));
        }
        for (PaymentInfo payment : ticket.getPayments()) {
            line(text, payment.getName(), " : ", AppVarUtils.printPrice(payment.getTotal()));
        }
        line(text, entete.getFootr());
        line(text, entete.getSignature(), "\n\n\n");
        // Receipts go to the printer.caisse address, not to a PrinterInfo.
        sendLogged(caisse(), text.toString(), decreaser);
    }

    public void printAvoir(double amount, EnteteInfo entete, TicketAvoir avoir, Decreaser decreaser) {
        StringBuilder text = header(entete);
        line(text, "AVOIR N° ", avoir.getId());
        line(text, "Montant : ", AppVarUtils.printPrice(amount));
        line(text, "Code : ", avoir.getBarCode());
        // A missing expiry date leaves the label with nothing after it.
        line(text, "Valable jusqu'au ", avoir.getExpirationDate() == null ? "" : dateFormatterFull.format(avoir.getExpirationDate()));
        line(text, entete.getFootr(), "\n\n\n");
        sendLogged(caisse(), text.toString(), decreaser);
    }

    /** The online order (its JSON "lines": name, quantity, unit price) on the receipt printer. */
    public void printOnLineOrder(OrderOnLine order, EnteteInfo entete, Decreaser decreaser) {
        StringBuilder text = header(entete);
        line(text, "Commande en ligne N° ", order.getId(), "  ", order.getType());
        line(text, "Date : ", dateFormatterFull.format(order.getDateCmd()));
        line(text, "Livraison : ", dateFormatterFull.format(order.getDateDelevery()));
        line(text, "Client : ", order.getClientName(), " ", order.getClientTel());
        line(text, order.getAdresse());
        org.json.JSONArray lines = order.getJsonOrder().optJSONArray("lines");
        // A missing "lines" array prints no item lines; each item defaults to quantity 1 and price
        // 0, and its amount is quantity times price.
        for (int i = 0; lines != null && i < lines.length(); i++) {
            double quantity = lines.getJSONObject(i).optDouble("quantity", 1);
            line(text, AppVarUtils.printMultiply(quantity), " x ", lines.getJSONObject(i).optString("name"), "  ",
                    AppVarUtils.printPrice(quantity * lines.getJSONObject(i).optDouble("price", 0)));
        }
        line(text, "TOTAL : ", AppVarUtils.printPrice(order.getTotal()));
        line(text, "Paiement : ", order.getTypePayment());
        line(text, entete.getFootr(), "\n\n\n");
        sendLogged(caisse(), text.toString(), decreaser);
    }
}
