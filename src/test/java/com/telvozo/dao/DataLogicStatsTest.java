package com.telvozo.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telvozo.TestSupport;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.ticket.TaxeLine;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The figures of the statistics e-mail (issue F). */
public class DataLogicStatsTest {

    /** 15/03/2024 00:00 plus the minutes. */
    public static Date at(int minutes) {
        return new Date(new GregorianCalendar(2024, 2, 15).getTimeInMillis() + minutes * 60000L);
    }

    /**
     * On 15/03: t1 (12:10, 10% off), t2 (13:30, 2 € off, a "divers" line), t3 paid then cancelled (13:45) with its refund t4 (13:50),
     * t5 unpaid (14:00); t6 on 16/03.
     */
    public static void sales(Session s) throws Exception {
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
        int[] minutes = {730, 810, 825, 830, 840, 2040};
        for (int i = 0; i < minutes.length; i++) {
            DataLogicSales.exec(s, "INSERT INTO RECEIPTS (ID, DATENEW) VALUES (?, ?)", "t" + (i + 1), at(minutes[i]));
        }
    }

    @Test
    void figuresAndRankingsOfTheDayCountPaidTicketsOnly() throws Exception {
        Session s = TestSupport.session();
        sales(s);
        DataLogicStats stats = new DataLogicStats();
        stats.init(s);
        Date start = at(0), end = at(1440 - 1);

        assertEquals("[Avoir 6.0, CB 30.0, Chèque 24.55, Espèces 10.5]", stats.loadPaymentBetween(start, end).stream()
                .map(p -> p.getM_PaymentType() + " " + p.getM_PaymentValue()).toList().toString());
        assertEquals(4, stats.getNbOrderBetween(start, end));
        assertEquals(11, stats.getCACanceledByCaisseId(start, end), 1e-9);
        assertEquals(5, stats.getNbProduitBetween(start, end), 1e-9);
        assertEquals(1, stats.getNbProduitDiversBetween(start, end), 1e-9);
        assertEquals("[001 50.00/5.00/55.00, 002 10.00/2.00/12.00]", taxes(stats.getTaxeByDateBetween(start, end)));
        assertEquals("[000 10.00/0.55/10.55]", taxes(stats.getTaxeDiversByDateBetween(start, end)));
        assertEquals("[12 40.5, 13 30.55]", stats.loadSatisticByHour(start, end).stream().map(h -> h.getIndex() + " " + Math.round(h.getturnover() * 100) / 100.0).toList().toString());
        assertEquals(4.5, stats.getTotalDiscountOrderOfType(start, end, "pourcentage"), 1e-9);
        assertEquals(2, stats.getTotalDiscountOrderOfType(start, end, "somme"), 1e-9);
        assertEquals(1.5, stats.getTotalDiscountOnTicketLines(start, end), 1e-9);
        assertEquals("[1 Pizzas 55,00 €, 2 Boissons 12,00 €]", stats.getRankCategories(start, end).stream()
                .map(c -> c.getId() + " " + c.getName() + " " + c.getTurnover()).toList().toString().replace('\u00a0', ' '));
        assertEquals("[Margherita 3.0 33,00 €, Reine 1.0 22,00 €]", stats.getRankItems(start, end, 1).stream()
                .map(p -> p.getName() + " " + p.getQuantity() + " " + p.getTurnover()).toList().toString().replace('\u00a0', ' '));
        assertEquals("[Fleurs 1.0 10.55]", stats.getRankItemDivers(start, end).stream()
                .map(d -> d.getName() + " " + d.getQuantity() + " " + d.getTurnover()).toList().toString());
    }

    private static String taxes(List<TaxeLine> taxes) {
        return taxes.stream().map(t -> String.format(java.util.Locale.ROOT, "%s %.2f/%.2f/%.2f", t.getId(), t.getHt(), t.getTax(), t.getTotal())).toList().toString();
    }
}
