/*
 * Computes sales statistics for a date range by appending shared SQL fragments to SELECT clauses
 * and running them through the static find and list of DataLogicSales, on the Session set by init.
 * Each fragment places the two date placeholders before anything appended to it, so start and end
 * always bind first and any extra value binds after them. Joins are spliced in by replacing the
 * single " WHERE" of a fragment, which keeps that order.
 */
package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.Session;
import com.telvozo.models.RankCategory;
import com.telvozo.models.RankProduct;
import com.telvozo.models.RankProductDiver;
import com.telvozo.pos.forms.BeanFactoryDataSingle;
import com.telvozo.pos.ticket.HourInfo;
import com.telvozo.pos.ticket.PaymentLine;
import com.telvozo.pos.ticket.TaxeLine;

import java.util.Date;
import java.util.List;

/**
 * Sales figures between two dates (both included): the paid tickets (TICKETS.PAID = 1) dated (RECEIPTS.DATENEW) in the range.
 * TICKETS.DISCOUNT is a percentage of the lines when TYPEDISCOUNT = 'pourcentage', an amount when 'somme';
 * TICKETLINES.DISCOUNT is the amount taken off the line.
 */
public class DataLogicStats extends BeanFactoryDataSingle {

    /**
     * Joins each paid ticket to its receipt by the shared ID, so the range tests the receipt date.
     */
    private static final String SALES = " FROM TICKETS T JOIN RECEIPTS R ON R.ID = T.ID WHERE T.PAID = 1 AND R.DATENEW >= ? AND R.DATENEW <= ?";
    /**
     * Gives one row per ticket line of those tickets, so sums weigh lines: SUM(L.UNITS) counts
     * units, not tickets.
     */
    private static final String LINES = " FROM TICKETLINES L JOIN TICKETS T ON L.TICKET = T.ID JOIN RECEIPTS R ON R.ID = T.ID "
            + "WHERE T.PAID = 1 AND R.DATENEW >= ? AND R.DATENEW <= ?";
    /**
     * The replace turns the one " WHERE" into "JOIN PRODUCTS P ON L.PRODUCT = P.ID WHERE L.DIVERS
     * = 0 AND", which keeps only catalogue lines; a second " WHERE" in LINES would receive the
     * join too.
     */
    private static final String PRODUCT_LINES = LINES.replace(" WHERE", " JOIN PRODUCTS P ON L.PRODUCT = P.ID WHERE L.DIVERS = 0 AND");

    protected Session s;

    @Override
    public void init(Session s) {
        this.s = s;
    }

    /**
     * Casts the single value read with DataLogicSales.NUMBER to Double; the values bind to the '?'
     * placeholders in order.
     */
    private Double number(String sql, Object... values) throws BasicException {
        return (Double) DataLogicSales.find(s, sql, DataLogicSales.NUMBER, values);
    }

    /**
     * Sums the payment totals per payment type over the paid tickets dated in the range.
     */
    public List<PaymentLine> loadPaymentBetween(Date start, Date end) throws BasicException {
        return DataLogicSales.list(s, "SELECT M.PAYMENT, SUM(M.TOTAL) FROM PAYMENTS M JOIN TICKETS T ON M.RECEIPT = T.ID JOIN RECEIPTS R ON R.ID = T.ID "
                + "WHERE T.PAID = 1 AND R.DATENEW >= ? AND R.DATENEW <= ? GROUP BY M.PAYMENT ORDER BY M.PAYMENT", PaymentLine.getSerializerRead(), start, end);
    }

    public int getNbOrderBetween(Date start, Date end) throws BasicException {
        return number("SELECT COUNT(*)" + SALES, start, end).intValue();
    }

    /** Turnover of the paid orders since cancelled (STATUS 'cancel'). */
    public double getCACanceledByCaisseId(Date start, Date end) throws BasicException {
        // The status is a literal appended after the dates, so only start and end are bound.
        return number("SELECT SUM(T.TOTAL)" + SALES + " AND T.STATUS = 'cancel'", start, end);
    }

    public Double getNbProduitBetween(Date start, Date end) throws BasicException {
        return number("SELECT SUM(L.UNITS)" + LINES + " AND L.DIVERS = 0", start, end);
    }

    public Double getNbProduitDiversBetween(Date start, Date end) throws BasicException {
        return number("SELECT SUM(L.UNITS)" + LINES + " AND L.DIVERS = 1", start, end);
    }

    /** HT, VAT and TTC per tax of the lines, "divers" lines (flag 1) or those with a product (0). */
    private List<TaxeLine> taxes(Date start, Date end, boolean divers) throws BasicException {
        // Joins TAXES before the WHERE and groups per tax; the divers flag binds third, after the
        // dates.
        return DataLogicSales.list(s, DataLogicSales.TAX_SELECT
                + LINES.replace(" WHERE", " JOIN TAXES X ON L.TAXID = X.ID WHERE") + " AND L.DIVERS = ? GROUP BY X.ID, X.NAME ORDER BY X.ID",
                TaxeLine.getSerializerRead(), start, end, divers);
    }

    public List<TaxeLine> getTaxeByDateBetween(Date start, Date end) throws BasicException {
        return taxes(start, end, false);
    }

    public List<TaxeLine> getTaxeDiversByDateBetween(Date start, Date end) throws BasicException {
        return taxes(start, end, true);
    }

    public List<HourInfo> loadSatisticByHour(Date start, Date end) throws BasicException {
        // The inner query pairs each ticket total with the hour of its receipt, 0 to 23; hours
        // without sales give no row.
        return DataLogicSales.list(s, "SELECT H, SUM(TOTAL) FROM (SELECT HOUR(R.DATENEW) AS H, T.TOTAL" + SALES + ") S GROUP BY H ORDER BY H",
                HourInfo.getSerializerRead(), start, end);
    }

    public List<RankProductDiver> getRankItemDivers(Date start, Date end) throws BasicException {
        // Groups by the line's own NAME; ORDER BY 3 DESC puts the largest SUM(L.UNITS * L.PRICE)
        // first.
        return DataLogicSales.list(s, "SELECT L.NAME, SUM(L.UNITS), SUM(L.UNITS * L.PRICE)" + LINES + " AND L.DIVERS = 1 GROUP BY L.NAME ORDER BY 3 DESC",
                RankProductDiver.getSerializerRead(), start, end);
    }

    public List<RankCategory> getRankCategories(Date start, Date end) throws BasicException {
        // Splices the CATEGORIES join into PRODUCT_LINES, so divers lines stay out and each line
        // reaches its category through its product.
        return DataLogicSales.list(s, "SELECT C.ID, C.NAME, SUM(L.UNITS * L.PRICE)" + PRODUCT_LINES.replace(" WHERE", " JOIN CATEGORIES C ON P.CATEGORY = C.ID WHERE")
                + " GROUP BY C.ID, C.NAME ORDER BY 3 DESC", RankCategory.getSerializerRead(), start, end);
    }

    public List<RankProduct> getRankItems(Date start, Date end, int category) throws BasicException {
        // The category binds third; column 4, the turnover, sorts in descending order.
        return DataLogicSales.list(s, "SELECT P.ID, P.NAME, SUM(L.UNITS), SUM(L.UNITS * L.PRICE)" + PRODUCT_LINES + " AND P.CATEGORY = ? GROUP BY P.ID, P.NAME ORDER BY 4 DESC",
                RankProduct.getSerializerRead(), start, end, category);
    }

    /** Amount taken off the orders by their discount of the type ('pourcentage' or 'somme'). */
    public Double getTotalDiscountOrderOfType(Date start, Date end, String type) throws BasicException {
        return "pourcentage".equals(type)
                ? number("SELECT SUM(L.UNITS * L.PRICE * T.DISCOUNT / 100)" + LINES + " AND T.TYPEDISCOUNT = ?", start, end, type)
                : number("SELECT SUM(T.DISCOUNT)" + SALES + " AND T.TYPEDISCOUNT = ?", start, end, type);
    }

    public Double getTotalDiscountOnTicketLines(Date start, Date end) throws BasicException {
        // Covers every paid line, divers or not, and is separate from the ticket-level discount.
        return number("SELECT SUM(L.DISCOUNT)" + LINES, start, end);
    }
}
