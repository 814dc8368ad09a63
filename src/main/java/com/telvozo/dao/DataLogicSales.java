/*
 * Reads and writes the sales data of a till application on one Session: tills, tickets with their
 * lines and payments, closings and archives. The static helpers params, list, find and exec run
 * each statement through a new PreparedSentence and bind values by their Java type; DataLogicItems
 * and DataLogicCustomers reuse them. Recording a ticket, in addTicketPaid or cancelOrder, inserts
 * its receipt, ticket, lines and payments, then calls sign, which appends a GRAND_TOTAL and an
 * ENTETE row whose SHA-256 signatures each fold in the previous row's signature. closeCaisse
 * chains GRAND_TOTAL_PERIODE rows per period type the same way, and insertArchivagePeriode does so
 * for ARCHIV_PERIODE rows.
 */
package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.Duplicata;
import com.telvozo.data.loader.DataParams;
import com.telvozo.data.loader.PreparedSentence;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.data.loader.SerializerReadClass;
import com.telvozo.data.loader.SerializerWriteParams;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.customers.CustomerInfoExt;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.BeanFactoryDataSingle;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.ArchivPeriode;
import com.telvozo.pos.ticket.CaisseInfo;
import com.telvozo.pos.ticket.CaisseZ;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.Facture;
import com.telvozo.pos.ticket.GrandTotalPeriode;
import com.telvozo.pos.ticket.GrandTotalTicket;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.ticket.PhotoDispaly;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.TableInfo;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TaxeLine;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.TotaleEncaissement;
import com.telvozo.pos.ticket.UserCaisseInfo;
import com.telvozo.pos.ticket.UserInfo;
import com.telvozo.pos.util.DateUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Sales data. The schema keeps PRODUCTS (with -1 / '001' in place of the NULLs requestProducts coalesces),
 * SUPPLEMENT_ITEM, ENTETE, GRAND_TOTAL, GRAND_TOTAL_PERIODE, ARCHIV_PERIODE, FACTURES and DUPLICATA in the
 * column order their models read, so "SELECT *" reads them.
 */
public class DataLogicSales extends BeanFactoryDataSingle {

    /**
     * The session every instance query runs on; it stays null until init is called.
     */
    protected Session s;
    protected PreparedStatement pstmt;
    protected int id_Product;
    protected DataLogicStats dlStats;

    /** The 35 columns of DataLogicOrder.requestTicket, for the tickets of every till. */
    static final String TICKET_SELECT = "SELECT T.ID, T.TICKETTYPE, T.TICKETID, T.TYPE, T.MODEPAYMENT, T.TEMPSLV, R.DATENEW, R.MONEY, R.ATTRIBUTES, P.ID, P.NAME, "
            + "COALESCE(T.CUSTOMER, -1), T.STATUS, T.TOTAL, COALESCE(T.ADDRESS, -1), T.NUMERO_ORDER, COALESCE(T.IDTABLE, -1), T.DISCOUNT, T.TYPEDISCOUNT, T.BIPPER, "
            + "T.TRANSFERRED, T.REASON_CANCEL, COALESCE(T.INVOICE, 0), PL.ID, PL.NAME, COALESCE(T.CANCELED_TICKET_ID_INT, 0), T.ACCEPTED, T.PAID, T.LAST_UPDATE, "
            + "T.COUVERTS, T.SOURCE_ORDER, T.NAME_CUSTOMER, T.DATE_PAID, T.CLOSED, T.CANCELED_TICKET_ID FROM RECEIPTS R JOIN TICKETS T ON R.ID = T.ID "
            + "LEFT OUTER JOIN PEOPLE P ON T.PERSON = P.ID LEFT OUTER JOIN PEOPLE PL ON T.LIVREUR = PL.ID ";
    /**
     * Also used by DataLogicItems.getCaisse; the token is the only parameter and picks the till
     * row.
     */
    static final String CAISSE_SELECT = "SELECT ID, TOKEN, OUVERTE, DATE_OPEN, DATE_CLOSE, FOND_CAISSE, FOND_CLOSE FROM CAISSE WHERE TOKEN = ?";
    /**
     * Parameters are the ticket id, then the EXTERNE flag as a Boolean. The left join keeps lines
     * whose TAXID has no TAXES row, with a NULL tax name and rate, and ordering by LINE then ID
     * keeps the order in which lines were entered.
     */
    static final String LINE_SELECT = "SELECT L.ID, L.TICKET, L.PRODUCT, L.NAME, L.UNITS, L.PRICE, L.TAXID, X.NAME, X.RATE, L.DIVERS, L.MENU, L.IS_NEXT, "
            + "L.PLACE_SERVED, L.TIME_SERVED, L.UNITS_PAID FROM TICKETLINES L LEFT OUTER JOIN TAXES X ON L.TAXID = X.ID WHERE L.TICKET = ? AND L.EXTERNE = ? ORDER BY L.LINE, L.ID";
    /** HT, VAT and TTC per tax of the lines L joined to their TAXES X, read by TaxeLine. */
    static final String TAX_SELECT = "SELECT X.ID, X.NAME, SUM(L.UNITS * L.PRICE / (1 + X.RATE)), SUM(L.UNITS * L.PRICE * X.RATE / (1 + X.RATE)), SUM(L.UNITS * L.PRICE) ";

    public DataLogicSales() throws SQLException {
    }

    @Override
    public void init(Session s) {
        this.s = s;
    }

    public void setDlStats(DataLogicStats dlStats) {
        this.dlStats = dlStats;
    }

    /** Base64 (URL alphabet, no padding) of the SHA-256 of the UTF-8 fingerprint. */
    public static String signer(String emprinte) {
        try {
            // SHA-256 gives 32 bytes, so every signature is a 43-character string, and the same
            // fingerprint always gives the same signature.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(emprinte.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen;
            // rethrowing unchecked spares every caller a checked exception.
            throw new IllegalStateException(e);
        }
    }

    /** Parameters written in order by their type: Date, Integer, Double, Boolean, else String. */
    public static DataParams params(final Object... values) {
        return new DataParams() {
            @Override
            public void writeValues() throws BasicException {
                // Runs when the PreparedSentence writes its parameters; JDBC indexes start at 1,
                // so values[0] fills the first ?.
                for (int i = 0; i < values.length; i++) {
                    Object v = values[i];
                    if (v instanceof Date) {
                        setTimestamp(i + 1, (Date) v);
                    } else if (v instanceof Integer) {
                        setInt(i + 1, (Integer) v);
                    } else if (v instanceof Double) {
                        setDouble(i + 1, (Double) v);
                    } else if (v instanceof Boolean) {
                        setBoolean(i + 1, (Boolean) v);
                    } else {
                        // Any other value, null included, is cast to String here, so a Long or a
                        // Float throws ClassCastException while null passes the cast.
                        setString(i + 1, (String) v);
                    }
                }
            }
        };
    }

    /**
     * list, find and exec each build a fresh PreparedSentence on the given session for every call;
     * list returns a raw List that callers cast to their row type.
     */
    public static List list(Session s, String sql, SerializerRead read, Object... values) throws BasicException {
        return new PreparedSentence(s, sql, SerializerWriteParams.INSTANCE, read).list(params(values));
    }

    public static Object find(Session s, String sql, SerializerRead read, Object... values) throws BasicException {
        return new PreparedSentence(s, sql, SerializerWriteParams.INSTANCE, read).find(params(values));
    }

    public static int exec(Session s, String sql, Object... values) throws BasicException {
        return new PreparedSentence(s, sql, SerializerWriteParams.INSTANCE).exec(params(values));
    }

    /** Reads the first column of a row as a number (0 for NULL). */
    public static final SerializerRead NUMBER = dr -> dr.getDouble(1) == null ? 0.0 : dr.getDouble(1);

    /** Start (included) and end (excluded) of the day "j", month "m" or year "a" holding the date. */
    public static Date[] bounds(String periode, Date date) {
        // Calendar.getInstance uses the default time zone, so the bounds are local midnights.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Any periode other than "m" or "a", null included, is handled as a day.
        int field = Calendar.DATE;
        if ("m".equals(periode)) {
            // With the time cleared, day 1 makes the start the month's first midnight: a date on
            // the 15th at 10:30 starts on the 1st at 00:00 and ends on the next month's 1st.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            field = Calendar.MONTH;
        } else if ("a".equals(periode)) {
            cal.set(Calendar.DAY_OF_YEAR, 1);
            field = Calendar.YEAR;
        }
        Date start = cal.getTime();
        // Calendar rolls over, so the last day of a year ends at the next year's first midnight.
        // Queries compare with >= start and < end, so a row stamped exactly at the end belongs to
        // the next period.
        cal.add(field, 1);
        return new Date[]{start, cal.getTime()};
    }

    /** Id of the day "j" (yyyyMMdd), month "m" (yyyyMM) or year "a" (yyyy) period holding the date. */
    public static String periodId(String periode, Date date) {
        // Falls back to the day format for any other type, as bounds does, so an id and its bounds
        // name the same period.
        return ("a".equals(periode) ? DateUtils.SDF_ID_YEAR_PERIOD : "m".equals(periode) ? DateUtils.SDF_ID_MONTH_PERIOD : DateUtils.SDF_ID_DAY_PERIOD).format(date);
    }

    /** VAT of the taxes '000', '001', '002' (TVA5, TVA10, TVA20). */
    private static double[] tva(List<TaxeLine> taxes) {
        double[] tva = new double[3];
        for (TaxeLine taxe : taxes) {
            // The tax id is used as the index, '000' giving 0 and '002' giving 2, so any id that
            // is not numeric or parses outside 0..2 throws. Taxes '001' at 1.2 and '002' at 3.0
            // give {0, 1.2, 3.0}.
            tva[Integer.parseInt(taxe.getId())] += taxe.getTax();
        }
        return tva;
    }

    // ---- tills, users, business details

    public CaisseInfo getCaisse(String token) throws BasicException {
        return (CaisseInfo) find(s, CAISSE_SELECT, CaisseInfo.getSerializerRead(), token);
    }

    public UserInfo getUserInfo(String id) throws BasicException {
        return (UserInfo) find(s, "SELECT ID, NAME FROM PEOPLE WHERE ID = ?", UserInfo.getSerializerRead(), id);
    }

    public MarqueNFC getMarqueNF() throws BasicException {
        return (MarqueNFC) find(s, "SELECT SIRET, TVA_INTRA, CODE_NAF, COMPANY, ADDRESS, EMAIL, ZIP_CODE, CITY, COUNTRY, TEL FROM MARQUE_NF ORDER BY ID DESC",
                MarqueNFC.getSerializerRead());
    }

    /** Adds a row: getMarqueNF reads the latest one, the earlier ones stay as the history. */
    public void addMarqueNF(MarqueNFC m) throws BasicException {
        exec(s, "INSERT INTO MARQUE_NF (SIRET, TVA_INTRA, CODE_NAF, COMPANY, ADDRESS, EMAIL, ZIP_CODE, CITY, COUNTRY, TEL) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                m.getSiret(), m.getIntraTVA(), m.getCodeNAF(), m.getCompany(), m.getAdresse1(), m.getEmail(), m.getZipCode(), m.getCity(), m.getCountry(), m.getTel());
    }

    public CustomerInfoExt loadCustomerExt(int id) throws BasicException {
        // -1 is what TICKET_SELECT's COALESCE gives a ticket with no customer, so it maps to null
        // without running a query.
        return id == -1 ? null : (CustomerInfoExt) find(s, "SELECT ID, NAME, PHONE FROM CUSTOMERS WHERE ID = ?", CustomerInfoExt.getSerializerRead(), id);
    }

    // ---- products, printers, kiosk photos

    public ProductInfoExt getProductInfoById(int id) throws BasicException {
        return (ProductInfoExt) find(s, "SELECT P.* FROM PRODUCTS P WHERE P.ID = ?", ProductInfoExt.getSerializerRead(), id);
    }

    public SupplementItemInfo getSuppelementById(int id) throws BasicException {
        return (SupplementItemInfo) find(s, "SELECT S.* FROM SUPPLEMENT_ITEM S WHERE S.ID = ?", SupplementItemInfo.getSerializerRead(), id);
    }

    /** The items of the ingredient groups linked to the product. */
    public List<SupplementItemInfo> getIngredientsByProducts(int idProduct) throws BasicException {
        return list(s, "SELECT S.* FROM SUPPLEMENT_ITEM S JOIN SUPPLEMENT G ON S.ID_SUPPLEMENT = G.ID JOIN ITEM_SUPPLEMENTS I ON I.ID_SUPPLEMENT = G.ID "
                + "WHERE I.ID_ITEM = ? AND G.IS_INGREDIENT = 1 AND S.REMOVED = 0 ORDER BY S.ORDER_ITEM", SupplementItemInfo.getSerializerRead(), idProduct);
    }

    /**
     * Only the name is written and the generated id is not read back, so the same object comes
     * back unchanged.
     */
    public CategoryInfo addCategory(CategoryInfo category) throws BasicException, SQLException {
        exec(s, "INSERT INTO CATEGORIES (NAME) VALUES (?)", category.getName());
        return category;
    }

    public TaxInfo getTax(String id) throws BasicException {
        return (TaxInfo) find(s, "SELECT ID, NAME, RATE FROM TAXES WHERE ID = ?", dr -> new TaxInfo(dr.getString(1), dr.getString(2), dr.getDouble(3)), id);
    }

    public PrinterInfo getPrinterByID(int id) throws BasicException {
        return (PrinterInfo) find(s, "SELECT ID, NAME, IP FROM PRINTERS WHERE ID = ?", PrinterInfo.getSerializerRead(), id);
    }

    public List<PrinterInfo> getDisplayKitchens() throws BasicException {
        return list(s, "SELECT ID, NAME, IP FROM PRINTERS WHERE TYPE = 'display' AND REMOVED = 0 ORDER BY ID", PrinterInfo.getSerializerRead());
    }

    public List<PhotoDispaly> getHomeBornePhoto() throws BasicException {
        return list(s, "SELECT ID, PATH FROM PHOTOS_BORNE WHERE REMOVED = 0 ORDER BY ORDER_PHOTO, ID", PhotoDispaly.getSerializerRead());
    }

    // ---- tickets

    /** Sets the table and the customer the ticket rows name. */
    private List<TicketInfo> fill(List<TicketInfo> tickets) throws BasicException {
        // Costs up to two extra queries per ticket, one for its table and one for its customer;
        // the list is changed in place and returned.
        for (TicketInfo ticket : tickets) {
            // -1 is the COALESCE value for a ticket without a table; such tickets get no table
            // set.
            if (ticket.getIdTable() != -1) {
                ticket.setTable((TableInfo) find(s, "SELECT ID, NUMBER FROM PLACES WHERE ID = ?", TableInfo.getSerializerRead(), ticket.getIdTable()));
            }
            ticket.setCustomer(loadCustomerExt(ticket.getCustomerId()));
        }
        return tickets;
    }

    private TicketInfo findTicket(String where, Object... values) throws BasicException {
        // The where text follows TICKET_SELECT, which ends with a space. Every matching row is
        // read and filled, then only the first is returned, or null when none match.
        List<TicketInfo> tickets = fill(list(s, TICKET_SELECT + where, new SerializerReadClass(TicketInfo.class), values));
        return tickets.isEmpty() ? null : tickets.get(0);
    }

    public TicketInfo getTicketById(String id) throws BasicException {
        return findTicket("WHERE T.ID = ?", id);
    }

    /** The refund ticket made when the given ticket was cancelled. */
    public TicketInfo getTicketByOrigin(String id) throws BasicException {
        return findTicket("WHERE T.CANCELED_TICKET_ID = ?", id);
    }

    public List<TicketInfo> loadTicketToPrint(Date start, Date end) throws BasicException {
        // Both bounds are included here, unlike the period queries further down, which exclude the
        // end.
        return fill(list(s, TICKET_SELECT + "WHERE R.DATENEW >= ? AND R.DATENEW <= ? ORDER BY R.DATENEW DESC",
                new SerializerReadClass(TicketInfo.class), start, end));
    }

    public List<TicketInfo> loadAllTicketByuser(Date start, Date end, String user) throws BasicException {
        return fill(list(s, TICKET_SELECT + "WHERE R.DATENEW >= ? AND R.DATENEW <= ? AND T.PERSON = ? ORDER BY R.DATENEW DESC",
                new SerializerReadClass(TicketInfo.class), start, end, user));
    }

    private List<TicketLineInfo> lines(String ticket, boolean externe) throws BasicException {
        // externe selects one kind of line: false for loadLines, true for getTicketLineExterne.
        List<TicketLineInfo> lines = list(s, LINE_SELECT, TicketLineInfo.getSerializerRead(), ticket, externe);
        for (TicketLineInfo line : lines) {
            if (line.isMenu()) {
                line.setListProducts((List<ProductTicket>) list(s, "SELECT P.ID, P.NAME, P.PRINTER FROM TICKETLINE_PRODUCTS M JOIN PRODUCTS P ON M.PRODUCT = P.ID WHERE M.LINE = ?",
                        ProductTicket.getSerializerRead(), line.getID()));
            }
        }
        return lines;
    }

    public List<TicketLineInfo> loadLines(String ticket) throws BasicException {
        return lines(ticket, false);
    }

    public List<TicketLineInfo> getTicketLineExterne(String ticket) throws BasicException {
        return lines(ticket, true);
    }

    public List<PaymentInfo> findPaymetsByIdTicket(String ticket) throws BasicException {
        return list(s, "SELECT PAYMENT, TOTAL, TENDERED FROM PAYMENTS WHERE RECEIPT = ? ORDER BY ID", PaymentInfo.getSerializerRead(), ticket);
    }

    public EnteteInfo getEnteteByTicket(String ticket) throws BasicException {
        return (EnteteInfo) find(s, "SELECT * FROM ENTETE WHERE TICKET = ?", EnteteInfo.getSerializerRead(), ticket);
    }

    /** Number the next duplicate of the document prints with: 1 for the first. */
    public long getNumberPrintDuplicata(String ticket, String type) throws BasicException {
        // COUNT(*) comes back through NUMBER, so two stored duplicates of that ticket and type
        // give 3.
        return 1 + ((Double) find(s, "SELECT COUNT(*) FROM DUPLICATA WHERE TICKET = ? AND TYPE = ?", NUMBER, ticket, type)).longValue();
    }

    /** A first receipt printed: its header counts one print. */
    public void setTicketPrinted(String ticket) throws BasicException {
        exec(s, "UPDATE ENTETE SET NB_PRINT = NB_PRINT + 1 WHERE TICKET = ?", ticket);
    }

    public void addDuplicata(Duplicata d) throws BasicException {
        // The impression number is cast to int so that params binds it with setInt; params has no
        // case for Long.
        exec(s, "INSERT INTO DUPLICATA (TICKET_ID, TICKET, TYPE, USER_ID, NUM_DOC, IMPRESSION_NUMBER, DATENEW) VALUES (?, ?, ?, ?, ?, ?, ?)",
                d.getTicketId(), d.getTicket(), d.getType(), d.getUserId(), d.getNumDoc(), (int) d.getImpression_Number(), d.getDate());
    }

    private int nextTicketId() throws BasicException {
        // MAX over an empty table is NULL, which NUMBER reads as 0, so the first ticket gets
        // number 1 and later ones follow the highest stored TICKETID.
        return 1 + ((Double) find(s, "SELECT MAX(TICKETID) FROM TICKETS", NUMBER)).intValue();
    }

    /**
     * Signs the recorded ticket: its GRAND_TOTAL (total, VAT of its lines) and its ENTETE (business details, operation, status),
     * each chained to the last one.
     */
    private void sign(String id, int number, Date date, double total, String operation, int nbLines, String statut) throws BasicException {
        // VAT is summed from the ticket's stored lines, so sign must run after the TICKETLINES
        // inserts; the join leaves out lines whose TAXID has no TAXES row.
        double[] tva = tva(taxes("L.TICKET = ?", id));
        // The newest grand total by timestamp is the previous link; null means this ticket starts
        // the chain.
        GrandTotalTicket lastGt = (GrandTotalTicket) find(s, "SELECT * FROM GRAND_TOTAL ORDER BY TIMESTAMP_GDH DESC", GrandTotalTicket.getSerializerRead());
        // The perpetual total is this total plus the previous one: a previous 1000.0 and a total
        // of 25.5 give 1025.5, and a refund of that ticket brings it back to 1000.0. The ticket
        // number, as text, is the document number.
        GrandTotalTicket gt = new GrandTotalTicket(id, String.valueOf(number), date, total, total + (lastGt == null ? 0 : lastGt.getCumulPerpetual()), id,
                tva[0], tva[1], tva[2], null);
        // The fingerprint is followed by ",N," for the first link, or by ",O," and the previous
        // signature, so each signature depends on every earlier row of the chain.
        gt.setSignature(signer(gt.getEmprinteWithoutPreviousSignature() + (lastGt == null ? ",N," : ",O," + lastGt.getSignature())));
        // No column list is given, so the values must follow GRAND_TOTAL's column order.
        exec(s, "INSERT INTO GRAND_TOTAL VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", id, gt.getNum_doc(), date, total, gt.getCumulPerpetual(), id,
                tva[0], tva[1], tva[2], gt.getSignature());
        // ENTETE forms its own chain, linked to the newest header by timestamp and separate from
        // the grand total chain.
        EnteteInfo last = (EnteteInfo) find(s, "SELECT * FROM ENTETE ORDER BY TIMESTAMP_GDH DESC", EnteteInfo.getSerializerRead());
        MarqueNFC m = getMarqueNF();
        // When no business details are recorded, a MarqueNFC of empty strings still lets the
        // header be written.
        m = m == null ? new MarqueNFC("", "", "", "", "", "", "", "", "") : m;
        EnteteInfo e = new EnteteInfo(id, gt.getNum_doc(), "4.1.76", 0, m.getCompany(), m.getAdresse1(), m.getZipCode(), m.getCity(), m.getCountry(),
                m.getSiret(), m.getCodeNAF(), m.getIntraTVA(), date, operation, nbLines, id, AppLocal.header, AppLocal.footer, statut, null, gt);
        e.setSignature(signer(e.getEmprinteWithoutPreviousSignature() + (last == null ? ",N," : ",O," + last.getSignature())));
        exec(s, "INSERT INTO ENTETE VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", id, e.getNumDoc(), e.getVersionSoft(), 0, e.getCompany(),
                e.getAddress(), e.getZipCode(), e.getCity(), e.getCountry(), e.getSiret(), e.getCodeNAF(), e.getTvaIntra(), date, e.getTypeOperation(),
                e.getNb_lines(), id, e.getHeader(), e.getFootr(), e.getStatutTicket(), e.getSignature());
    }

    /**
     * Records a paid order at its date: receipt, ticket (next TICKETID, paid by its first payment, the user, the till of the token),
     * its lines with their tax, its payments, then its GRAND_TOTAL and ENTETE signed and chained like any ticket.
     */
    public void addTicketPaid(TicketInfo ticket, String userId, String token) throws BasicException {
        String id = ticket.getId();
        Date date = ticket.getDate();
        // The number is taken before any insert, from the highest TICKETID so far.
        int number = nextTicketId();
        // The receipt goes first because every ticket query joins TICKETS to RECEIPTS by ID and
        // dates the ticket by DATENEW.
        exec(s, "INSERT INTO RECEIPTS (ID, DATENEW) VALUES (?, ?)", id, date);
        // INSERT ... SELECT takes the till ID from CAISSE by token, so no ticket row is written
        // when the token matches no till. The payment mode is the first payment's name, so a
        // ticket without payments throws at get(0).
        exec(s, "INSERT INTO TICKETS (ID, TICKETID, PERSON, STATUS, TYPE, MODEPAYMENT, TOTAL, NUMERO_ORDER, PAID, LAST_UPDATE, DATE_PAID, CAISSE) "
                + "SELECT ?, ?, ?, 'paid', ?, ?, ?, ?, 1, ?, ?, ID FROM CAISSE WHERE TOKEN = ?", id, number, userId, ticket.getType(),
                ticket.getPayments().get(0).getName(), ticket.getTotal(), ticket.getNumero_order(), date, date, token);
        // LINE gets the line's position in the ticket, counted from 0, which LINE_SELECT orders
        // by.
        for (int i = 0; i < ticket.getLinesCount(); i++) {
            TicketLineInfo l = ticket.getLines().get(i);
            // UNITS is the line's multiply. A line with no TaxInfo stores a NULL TAXID and so
            // counts in no VAT sum.
            exec(s, "INSERT INTO TICKETLINES (TICKET, LINE, PRODUCT, NAME, UNITS, PRICE, TAXID) VALUES (?, ?, ?, ?, ?, ?, ?)", id, i, l.getProductID(),
                    l.getNameProduct(), l.getMultiply(), l.getPrice(), l.getTaxInfo() == null ? null : l.getTaxInfo().getId());
        }
        for (PaymentInfo p : ticket.getPayments()) {
            exec(s, "INSERT INTO PAYMENTS (RECEIPT, PAYMENT, TOTAL, TENDERED) VALUES (?, ?, ?, ?)", id, p.getName(), p.getTotal(), p.getTendered());
        }
        // Signed last, once the lines that give its VAT are stored.
        sign(id, number, date, ticket.getTotal(), "vente", ticket.getLinesCount(), "paid");
    }

    /**
     * Cancels a paid order: a refund ticket (lines, payments and total of the order negated) with its GRAND_TOTAL and ENTETE signed
     * and chained to the last ones like any ticket; the order is marked cancelled with its reason. Returns the refund ticket.
     */
    public TicketInfo cancelOrder(TicketInfo ticket, String reason, String userId) throws BasicException {
        // The refund gets a new random id and its own ticket number, and is dated now rather than
        // at the order's date.
        String id = UUID.randomUUID().toString();
        Date now = new Date();
        int number = nextTicketId();
        exec(s, "INSERT INTO RECEIPTS (ID, DATENEW) VALUES (?, ?)", id, now);
        // Copies the order's row in SQL with the total negated, status 'Refund',
        // CANCELED_TICKET_ID set to the order's ID (what getTicketByOrigin searches) and
        // CANCELED_TICKET_ID_INT set to its TICKETID. PAID is 1, as the paid-ticket sums require.
        exec(s, "INSERT INTO TICKETS (ID, TICKETTYPE, TICKETID, PERSON, CUSTOMER, STATUS, TYPE, MODEPAYMENT, TOTAL, ADDRESS, NUMERO_ORDER, IDTABLE, BIPPER, "
                + "REASON_CANCEL, CANCELED_TICKET_ID_INT, PAID, LAST_UPDATE, SOURCE_ORDER, NAME_CUSTOMER, DATE_PAID, CANCELED_TICKET_ID, CAISSE) "
                + "SELECT ?, TICKETTYPE, ?, ?, CUSTOMER, 'Refund', TYPE, MODEPAYMENT, -TOTAL, ADDRESS, NUMERO_ORDER, IDTABLE, BIPPER, ?, TICKETID, 1, ?, "
                + "SOURCE_ORDER, NAME_CUSTOMER, ?, ID, CAISSE FROM TICKETS WHERE ID = ?", id, number, userId, reason, now, now, ticket.getId());
        // Units and units paid are negated while prices stay, so UNITS * PRICE in the tax sums
        // turns negative: a line of 2 × 4.5 gives -9.0 and offsets the order's VAT.
        exec(s, "INSERT INTO TICKETLINES (TICKET, LINE, PRODUCT, NAME, UNITS, PRICE, TAXID, DIVERS, MENU, IS_NEXT, PLACE_SERVED, TIME_SERVED, UNITS_PAID, DISCOUNT, EXTERNE) "
                + "SELECT ?, LINE, PRODUCT, NAME, -UNITS, PRICE, TAXID, DIVERS, MENU, IS_NEXT, PLACE_SERVED, TIME_SERVED, -UNITS_PAID, DISCOUNT, EXTERNE "
                + "FROM TICKETLINES WHERE TICKET = ? ORDER BY LINE, ID", id, ticket.getId());
        // Each payment comes back negated, with TENDERED equal to TOTAL, so the refund's payment
        // sums cancel the order's.
        exec(s, "INSERT INTO PAYMENTS (RECEIPT, PAYMENT, TOTAL, TENDERED) SELECT ?, PAYMENT, -TOTAL, -TOTAL FROM PAYMENTS WHERE RECEIPT = ? ORDER BY ID", id, ticket.getId());
        // A -30.0 refund of a 30.0 order lowers the perpetual total by 30.0; the line count comes
        // from the in-memory ticket.
        sign(id, number, now, -ticket.getTotal(), "Remboursement", ticket.getLinesCount(), "Refund");
        // The order is marked cancelled only after the refund is stored and signed.
        cancelOrderPending(ticket, reason, userId);
        // Read back through TICKET_SELECT, so the returned refund carries its joined people, table
        // and customer.
        return getTicketById(id);
    }

    /** Marks the order cancelled with its reason. */
    public void cancelOrderPending(TicketInfo ticket, String reason, String userId) throws BasicException {
        // Only status, reason and LAST_UPDATE change; the order's receipt, lines and signed rows
        // stay as they were.
        exec(s, "UPDATE TICKETS SET STATUS = 'cancel', REASON_CANCEL = ?, LAST_UPDATE = ? WHERE ID = ?", reason, new Date(), ticket.getId());
    }

    // ---- closings

    /** Sales of the open till period: the paid tickets that no closing has marked closed yet. */
    public double getCA() throws BasicException {
        // SUM over no rows is NULL, which NUMBER turns into 0.
        return (Double) find(s, "SELECT SUM(TOTAL) FROM TICKETS WHERE PAID = 1 AND CLOSED = 0", NUMBER);
    }

    /** HT, VAT and TTC per tax of the lines L of the tickets T, with their receipt R, that meet the condition. */
    private List<TaxeLine> taxes(String where, Object... values) throws BasicException {
        // where is inserted as SQL text and its ? are filled from values; the RECEIPTS join lets
        // conditions filter on R.DATENEW. The result has one TaxeLine per tax, in tax id order.
        return list(s, TAX_SELECT + "FROM TICKETLINES L JOIN TICKETS T ON L.TICKET = T.ID JOIN RECEIPTS R ON R.ID = T.ID JOIN TAXES X ON L.TAXID = X.ID WHERE " + where
                + " GROUP BY X.ID, X.NAME ORDER BY X.ID", TaxeLine.getSerializerRead(), values);
    }

    /** The open till period's lines with a product. */
    public List<TaxeLine> getTaxeByDate() throws BasicException {
        // L.DIVERS is bound as a Boolean: false here for product lines, true in
        // getTaxeDiversByDate.
        return taxes("T.PAID = 1 AND T.CLOSED = 0 AND L.DIVERS = ?", false);
    }

    /** The open till period's "divers" lines. */
    public List<TaxeLine> getTaxeDiversByDate() throws BasicException {
        return taxes("T.PAID = 1 AND T.CLOSED = 0 AND L.DIVERS = ?", true);
    }

    /**
     * Records the Z, closes the till, writes the GRAND_TOTAL_PERIODE of the period holding dateFinPeriode (total and VAT of taxes '000', '001', '002'
     * in TVA5, TVA10, TVA20 of the paid tickets dated in the period) signed and chained to the last one of its type, and marks closed the tickets
     * the Z counted: the paid ones still open.
     */
    public void closeCaisse(CaisseInfo caisse, CaisseZ caisseZ, String periode, List<TaxeLine> taxes, String userId, Date dateFinPeriode) throws BasicException {
        // The period id, for "m" the yyyyMM of dateFinPeriode, keys the Z and the
        // GRAND_TOTAL_PERIODE row, and it is what DataLogicItems.isClotured and cleanByPeriodId
        // look up.
        String id = periodId(periode, dateFinPeriode);
        exec(s, "INSERT INTO CAISSE_Z (CAISSE, DATE_OPEN, DATE_CLOSE, USER_OPEN, USER_CLOSE, HT_AMOUNT, TAX_AMOUNT, TTC_AMOUNT, PERIODE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                caisseZ.getCaisse(), caisseZ.getDateOpen(), caisseZ.getDateClose(), caisseZ.getUser_open_id(), caisseZ.getUser_close_id(),
                caisseZ.getHtAmount(), caisseZ.getTaxAmount(), caisseZ.getTtcAmount(), id);
        // The till row takes the open flag, close date and closing fund as the caller set them in
        // caisse.
        exec(s, "UPDATE CAISSE SET OUVERTE = ?, DATE_CLOSE = ?, USER_CLOSE = ?, FOND_CLOSE = ? WHERE ID = ?",
                caisse.isOuverte(), caisse.getDateClose(), userId, caisse.getFond_close(), caisse.getId());
        Date[] b = bounds(periode, dateFinPeriode);
        // VAT covers every paid ticket dated in the period, closed or not, unlike the open-till
        // sums of getTaxeByDate.
        double[] tva = tva(taxes("T.PAID = 1 AND R.DATENEW >= ? AND R.DATENEW < ?", b[0], b[1]));
        // The previous link is the latest row of the same type by id, so day, month and year
        // closings form three separate chains.
        GrandTotalPeriode last = (GrandTotalPeriode) find(s, "SELECT * FROM GRAND_TOTAL_PERIODE WHERE TYPE_PERIODE = ? ORDER BY ID DESC", GrandTotalPeriode.getSerializerRead(), periode);
        // cumul is the period's paid total, 0 when the period is empty.
        double cumul = (Double) find(s, "SELECT SUM(T.TOTAL) FROM TICKETS T JOIN RECEIPTS R ON R.ID = T.ID WHERE T.PAID = 1 AND R.DATENEW >= ? AND R.DATENEW < ?",
                NUMBER, b[0], b[1]);
        // The perpetual total is the period total plus the previous perpetual: 800.0 after 5000.0
        // gives 5800.0.
        GrandTotalPeriode gt = new GrandTotalPeriode(id, cumul, cumul + (last == null ? 0 : last.getCumulPerpetual()), tva[0], tva[1], tva[2], null, periode,
                new Date(System.currentTimeMillis() / 1000 * 1000)); // the whole second its fingerprint holds
        // The signature is computed inline, chained as in sign, and the values follow the table's
        // column order.
        exec(s, "INSERT INTO GRAND_TOTAL_PERIODE VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", id, cumul, gt.getCumulPerpetual(), tva[0], tva[1], tva[2],
                signer(gt.getEmprinteWithoutPreviousSignature() + (last == null ? ",N," : ",O," + last.getSignature())), periode, gt.getTimestampGDH());
        // Done last, so that afterwards getCA, getTaxeByDate and getTaxeDiversByDate start again
        // from zero for the next till period.
        exec(s, "UPDATE TICKETS SET CLOSED = 1 WHERE PAID = 1 AND CLOSED = 0");
    }

    /** Order numbers start again from 1. */
    public void resetNumber() throws BasicException {
        exec(s, "UPDATE CAISSE SET NUMERO_ORDER = 0");
    }

    public List<UserCaisseInfo> getCAbyUser(Date start, Date end) throws BasicException {
        // Both bounds are included; tickets whose PERSON has no PEOPLE row drop out of the inner
        // join.
        return list(s, "SELECT P.ID, P.NAME, SUM(T.TOTAL) FROM TICKETS T JOIN RECEIPTS R ON R.ID = T.ID JOIN PEOPLE P ON T.PERSON = P.ID "
                + "WHERE T.PAID = 1 AND R.DATENEW >= ? AND R.DATENEW <= ? GROUP BY P.ID, P.NAME ORDER BY P.NAME", UserCaisseInfo.getSerializerRead(), start, end);
    }

    // ---- archive of closed periods

    public GrandTotalTicket getFirstTotalTicket() throws BasicException {
        // Ascending timestamp order gives the oldest grand total, the first ticket ever signed.
        return (GrandTotalTicket) find(s, "SELECT * FROM GRAND_TOTAL ORDER BY TIMESTAMP_GDH", GrandTotalTicket.getSerializerRead());
    }

    public GrandTotalPeriode getGrandTotalPeriodeById(String id) throws BasicException {
        return (GrandTotalPeriode) find(s, "SELECT * FROM GRAND_TOTAL_PERIODE WHERE ID = ?", GrandTotalPeriode.getSerializerRead(), id);
    }

    public ArchivPeriode getLastArchivPeriode(String typePeriode) throws BasicException {
        return (ArchivPeriode) find(s, "SELECT * FROM ARCHIV_PERIODE WHERE TYPE_PERIODE = ? ORDER BY ID DESC", ArchivPeriode.getSerializerRead(), typePeriode);
    }

    /** Records the archive of a closed period, signed and chained to previousSignature (null for the first archive). */
    public void insertArchivagePeriode(GrandTotalPeriode periode, String previousSignature, String chemin, String idUser) throws BasicException {
        // The archive copies the period's totals and VAT and is stamped with the current time, not
        // the period's.
        ArchivPeriode archiv = new ArchivPeriode(periode.getId(), periode.getCumul(), periode.getCumulPerpetual(), periode.getTva5(), periode.getTva10(),
                periode.getTva20(), null, periode.getTypePeriode(), new Date(), chemin);
        // Chains to the previousSignature the caller passes, with ",N," when it is null; the
        // values follow the table's column order.
        exec(s, "INSERT INTO ARCHIV_PERIODE VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", archiv.getId(), archiv.getCumul(), archiv.getCumulPerpetual(),
                archiv.getTva5(), archiv.getTva10(), archiv.getTva20(),
                signer(archiv.getEmprinteWithoutPreviousSignature() + (previousSignature == null ? ",N," : ",O," + previousSignature)),
                archiv.getTypePeriode(), archiv.getTimestampGDH(), chemin, idUser);
    }

    /** Deletes the row of the given table (a name the code gives, never a user's input) with that ID. */
    public void deleteLigneById(String table, String id) throws BasicException {
        exec(s, "DELETE FROM " + table + " WHERE ID = ?", id);
    }

    private List between(String sql, SerializerRead read, String typePeriode, Date date) throws BasicException {
        // The start is included and the end excluded: for "j" that is the day's midnight to the
        // next midnight, matched with >= and <.
        Date[] b = bounds(typePeriode, date);
        return list(s, sql, read, b[0], b[1]);
    }

    public List<Facture> getFacturesByPeriode(String typePeriode, Date date) throws BasicException {
        return between("SELECT * FROM FACTURES WHERE DATENEW >= ? AND DATENEW < ? ORDER BY DATENEW, ID", Facture.getSerializerRead(), typePeriode, date);
    }

    public List<Duplicata> getDuplicataByPeriode(String typePeriode, Date date) throws BasicException {
        return between("SELECT * FROM DUPLICATA WHERE DATENEW >= ? AND DATENEW < ? ORDER BY DATENEW, ID", Duplicata.getSerializerRead(), typePeriode, date);
    }

    public List<GrandTotalTicket> getGrandTotalTicketByPeriode(String typePeriode, Date date) throws BasicException {
        return between("SELECT * FROM GRAND_TOTAL WHERE TIMESTAMP_GDH >= ? AND TIMESTAMP_GDH < ? ORDER BY TIMESTAMP_GDH", GrandTotalTicket.getSerializerRead(), typePeriode, date);
    }

    public List<TicketInfo> getTicketsByPeriode(String typePeriode, Date date) throws BasicException {
        return fill(between(TICKET_SELECT + "WHERE R.DATENEW >= ? AND R.DATENEW < ? ORDER BY R.DATENEW", new SerializerReadClass(TicketInfo.class), typePeriode, date));
    }

    public List<TotaleEncaissement> getTotalEncaissementByPeriode(String typePeriode, Date date) throws BasicException {
        // Refund payments are stored negative, so each mode's sum is net of cancellations.
        return between("SELECT M.PAYMENT, SUM(M.TOTAL) FROM PAYMENTS M JOIN RECEIPTS R ON M.RECEIPT = R.ID WHERE R.DATENEW >= ? AND R.DATENEW < ? GROUP BY M.PAYMENT",
                TotaleEncaissement.getSerializerRead(), typePeriode, date);
    }

    /** The signed headers of the period with their ticket grand totals, in signing order. */
    public List<EnteteInfo> getEnteteBetween(String typePeriode, Date date) throws BasicException {
        return between("SELECT E.*, G.* FROM ENTETE E JOIN GRAND_TOTAL G ON G.TICKET = E.TICKET WHERE E.TIMESTAMP_GDH >= ? AND E.TIMESTAMP_GDH < ? ORDER BY E.TIMESTAMP_GDH",
                EnteteInfo.getSerializerReadWithGrandTotal(), typePeriode, date);
    }

    // ---- kiosk

    /** The products the kiosk offers: not removed, not hidden, HIDDEN_BORNE = 0. */
    public List<ProductInfoExt> getProductsBorne() throws BasicException {
        return list(s, "SELECT P.* FROM PRODUCTS P WHERE P.REMOVED = 0 AND P.HIDDEN = 0 AND P.HIDDEN_BORNE = 0 ORDER BY P.ORDER_ITEM, P.NAME", ProductInfoExt.getSerializerRead());
    }

    /** The next order number of the till; numbers follow each other until resetNumber(). */
    public synchronized int getNextNumberOrder(String token) throws BasicException {
        // Increments, then reads, both on the till of the token, so the first call after
        // resetNumber returns 1. synchronized serializes callers on this instance only.
        exec(s, "UPDATE CAISSE SET NUMERO_ORDER = NUMERO_ORDER + 1 WHERE TOKEN = ?", token);
        return ((Double) find(s, "SELECT NUMERO_ORDER FROM CAISSE WHERE TOKEN = ?", NUMBER, token)).intValue();
    }
}
