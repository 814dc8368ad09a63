/*
 * Checks the closings run at start by app.showRoot, after sales have been recorded the way the
 * till records them. Each sale gets a ticket, a line, a payment, and a grand total and header
 * signed in a chain. The test then checks yesterday's signed day total, its perpetual cumul and
 * its Z amounts. It also checks that the till is reset, that every ticket is closed and that
 * yesterday's archive zip exists. ArchivageServiceTest and CleanerServiceTest reuse its sale and
 * number helpers.
 */
package com.telvozo.service;

import static com.telvozo.TestSupport.day;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.telvozo.TestSupport;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.GrandTotalPeriode;
import com.telvozo.pos.ticket.GrandTotalTicket;
import com.telvozo.pos.util.DateUtils;

import java.io.File;
import java.util.Date;
import org.junit.jupiter.api.Test;

/** The automatic closings at start (RootAppController.init → ClotureService). */
class ClotureServiceTest {

    /** Records a paid ticket of one 10% line as the till does, with its chained grand total and header; returns their signatures. */
    static String[] sale(Session s, String id, Date date, double ttc, String[] prev) throws Exception {
        DataLogicSales.exec(s, "INSERT INTO RECEIPTS (ID, DATENEW) VALUES (?, ?)", id, date);
        DataLogicSales.exec(s, "INSERT INTO TICKETS (ID, TICKETID, TOTAL, PAID) VALUES (?, 1, ?, ?)", id, ttc, true);
        DataLogicSales.exec(s, "INSERT INTO TICKETLINES (TICKET, PRODUCT, NAME, PRICE, TAXID) VALUES (?, 1, 'Pizza', ?, '001')", id, ttc);
        DataLogicSales.exec(s, "INSERT INTO PAYMENTS (RECEIPT, PAYMENT, TOTAL, TENDERED) VALUES (?, 'cash', ?, ?)", id, ttc, ttc + 1);
        // The first sale signs with ",N,"; a later one adds ",O," plus the previous grand total's
        // or header's signature.
        String[] p = prev == null ? new String[]{",N,", ",N,"} : new String[]{",O," + prev[0], ",O," + prev[1]};
        // ttc / 11 is the VAT part of a price including 10% VAT: 11.0 gives 1.0.
        GrandTotalTicket gt = new GrandTotalTicket(id, id, date, ttc, ttc, id, 0, ttc / 11, 0, null);
        gt.setSignature(DataLogicSales.signer(gt.getEmprinteWithoutPreviousSignature() + p[0]));
        EnteteInfo e = new EnteteInfo(id, id, null, 1, "Co", "", "", "", "", "", "", "", date, "vente", 1, id, "", "", "payé", null, gt);
        e.setSignature(DataLogicSales.signer(e.getEmprinteWithoutPreviousSignature() + p[1]));
        // The grand total row is stored with the same signature the chained header was built from.
        DataLogicSales.exec(s, "INSERT INTO GRAND_TOTAL VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", id, id, date, ttc, ttc, id, 0.0, ttc / 11, 0.0, gt.getSignature());
        DataLogicSales.exec(s, "INSERT INTO ENTETE (ID, NUM_DOC, TIMESTAMP_GDH, TYPE_OPERATION, TICKET, SIGNATURE) VALUES (?, ?, ?, 'vente', ?, ?)",
                id, id, date, id, e.getSignature());
        return new String[]{gt.getSignature(), e.getSignature()};
    }

    static double number(Session s, String sql, Object... values) throws Exception {
        // The query must return a numeric value, because it is cast to Double.
        return (Double) DataLogicSales.find(s, sql, DataLogicSales.NUMBER, values);
    }

    /** The day's total holds its tickets, one closed by an earlier closing too; the Z counts, with their miscellaneous lines, and closes the open ones, one of today too. */
    @Test
    void startAfterSixClosesYesterdayChainedToThePreviousDayAndArchivesIt() throws Exception {
        // Runs only after 6h, when the start closes yesterday.
        assumeTrue(DateUtils.isAfterHour(new Date(), 6));
        JRootApp app = TestSupport.app();
        Session s = app.getSession();
        // The previous day's total has perpetual cumul 100 and signature 'PREV', which yesterday's
        // total must chain to.
        DataLogicSales.exec(s, "INSERT INTO GRAND_TOTAL_PERIODE VALUES ('20200101', 5, 100, 0, 0, 0, 'PREV', 'j', ?)", new Date());
        Date now = new Date(); // the previous month and year are closed, so that only the day closing runs whatever the date
        DataLogicSales.exec(s, "INSERT INTO GRAND_TOTAL_PERIODE (ID, TYPE_PERIODE) VALUES (?, 'm'), (?, 'a')",
                DateUtils.SDF_ID_MONTH_PERIOD.format(new Date(now.getYear(), now.getMonth() - 1, 1)), String.valueOf(now.getYear() + 1899));
        // t3 falls today at 1h, so it is outside yesterday's total.
        sale(s, "t3", day(0, 1), 5.5, sale(s, "t2", day(-1, 13), 22.0, sale(s, "t1", day(-1, 12), 11.0, null)));
        // Adds a miscellaneous line of 12 under tax 002 to t2.
        DataLogicSales.exec(s, "INSERT INTO TICKETLINES (TICKET, NAME, PRICE, TAXID, DIVERS) VALUES ('t2', 'Divers', 12, '002', 1)");
        assertEquals("001", app.getM_dlSales().getTaxeByDate().get(0).getId());
        // The miscellaneous line's tax is 2.0 out of its 12.
        assertEquals(2.0, app.getM_dlSales().getTaxeDiversByDate().get(0).getTax(), 1e-9);
        DataLogicSales.exec(s, "UPDATE TICKETS SET CLOSED = 1 WHERE ID = 't1'");
        DataLogicSales.exec(s, "UPDATE CAISSE SET NUMERO_ORDER = 7");
        app.showRoot();
        TestSupport.fx(() -> null);
        String id = DateUtils.SDF_ID_DAY_PERIOD.format(day(-1, 0));
        GrandTotalPeriode gt = app.getM_dlSales().getGrandTotalPeriodeById(id);
        // The VAT parts are in whole cents: 300 at 10% (1 + 2) and 200 at 20%. The total 3300 is
        // 11 + 22 in cents, chained to 'PREV'.
        assertEquals(DataLogicSales.signer("1000:300|2000:200,3300," + DateUtils.SDF_DATE_SIGNATURE.format(gt.getTimestampGDH()) + "," + id + ",O,PREV"), gt.getSignature());
        // 100 from the previous day plus 11 and 22 gives 133.
        assertEquals(133.0, gt.getCumulPerpetual(), 1e-9);
        // The three Z amounts are weighted by 1, 10 and 100, so one number checks HT, tax and TTC
        // together.
        assertEquals(35 + 4.5 * 10 + 27.5 * 100, number(s, "SELECT HT_AMOUNT + TAX_AMOUNT * 10 + TTC_AMOUNT * 100 FROM CAISSE_Z WHERE PERIODE = ?", id), 1e-6);
        // The till is closed and its order number is reset to 0.
        assertEquals(0, number(s, "SELECT OUVERTE + NUMERO_ORDER FROM CAISSE"));
        // All three tickets end up closed, t1 (already closed) and today's t3 included.
        assertEquals(3, number(s, "SELECT SUM(CLOSED) FROM TICKETS"));
        assertTrue(new File(System.getProperty("user.home"), "procaisse-properties/archive/" + id + ".zip").exists());
    }
}
