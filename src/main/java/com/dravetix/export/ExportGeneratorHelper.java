/*
 * Builds the daily rows of the turnover export. loadData walks from dateStart to dateEnd one day
 * at a time. For each day it sums the per-user turnover into the total, adds each payment to its
 * type column, and adds the normal and "divers" tax lines to their VAT column. setDlStats and
 * setDlSales must be called before loadData; the caller reads the result with getRows.
 */
package com.dravetix.export;

import com.telvozo.dao.DataLogicSales;
import com.telvozo.dao.DataLogicStats;

import com.telvozo.pos.ticket.PaymentLine;
import com.telvozo.pos.ticket.TaxeLine;
import com.telvozo.pos.ticket.UserCaisseInfo;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Loads one ModelRowItem a day between two dates (payments by type, VAT 20/10/5.5) for the turnover export.
 * Its total is the turnover by employee of the day (as the statistics e-mail sums it); payment types are
 * "Espèces", "Chèque", "CB", "Ticket Restaurant" and "Avoir"; VAT by tax id ('002' 20%, '001' 10%, '000' 5.5%).
 */
public class ExportGeneratorHelper {

    private final Date dateStart;
    private final Date dateEnd;
    /**
     * Both data sources must be set before loadData runs, because it calls them for every day.
     */
    private DataLogicStats dlStats;
    private DataLogicSales dlSales;
    private boolean isForClosedCaisse;
    private final List<ModelRowItem> rows = new ArrayList<>();

    public ExportGeneratorHelper(Date dateStart, Date dateEnd) {
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
    }

    public void setDlStats(DataLogicStats dlStats) {
        this.dlStats = dlStats;
    }

    public void setDlSales(DataLogicSales dlSales) {
        this.dlSales = dlSales;
    }

    public void setIsForClosedCaisse(boolean isForClosedCaisse) {
        this.isForClosedCaisse = isForClosedCaisse;
    }

    public List<ModelRowItem> getRows() {
        return rows;
    }

    /**
     * Clears the rows first, so calling it again replaces the result instead of appending. If
     * dateStart is after dateEnd, the loop never runs and the list stays empty.
     */
    public void loadData() throws Exception {
        rows.clear();
        Calendar day = Calendar.getInstance();
        day.setTime(dateStart);
        while (!day.getTime().after(dateEnd)) {
            Date start = day.getTime();
            // Moves the calendar to the second bound of the day; the next pass uses it as its
            // start. If that bound is 00:00 of the next day, the current row ends at 23:59:59.999.
            day.setTime(DataLogicSales.bounds("j", start)[1]);
            // The last day is cut at dateEnd, so a range ending at 14:00 stops that day's row at
            // 14:00.
            Date end = day.getTime().after(dateEnd) ? dateEnd : new Date(day.getTimeInMillis() - 1);
            ModelRowItem row = new ModelRowItem();
            row.setKey(new SimpleDateFormat("dd/MM/yyyy").format(start));
            for (UserCaisseInfo user : dlSales.getCAbyUser(start, end)) {
                row.addToTotal(BigDecimal.valueOf(user.getTotal()));
            }
            // A payment type outside the five cases is skipped, so it counts in no column.
            for (PaymentLine payment : dlStats.loadPaymentBetween(start, end)) {
                Double value = payment.getM_PaymentValue();
                switch (payment.getM_PaymentType()) {
                    case "Espèces": row.addToEspece(value); break;
                    case "Chèque": row.addToCheque(value); break;
                    case "CB": row.addToCb(value); break;
                    case "Ticket Restaurant": row.addToTicketResto(value); break;
                    case "Avoir": row.addToAvoir(value); break;
                }
            }
            // Copies the first list so the "divers" taxes can be appended without changing the
            // list the DAO returned. Tax ids other than the three cases are skipped.
            List<TaxeLine> taxes = new ArrayList<>(dlStats.getTaxeByDateBetween(start, end));
            taxes.addAll(dlStats.getTaxeDiversByDateBetween(start, end));
            for (TaxeLine taxe : taxes) {
                switch (taxe.getId()) {
                    case "002": row.addToTax20(taxe.getTax()); break;
                    case "001": row.addToTax10(taxe.getTax()); break;
                    case "000": row.addToTax5_5(taxe.getTax()); break;
                }
            }
            rows.add(row);
        }
    }
}
