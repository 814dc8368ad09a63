package com.dravetix.export;

import com.telvozo.dao.DataLogicSales;
import com.telvozo.dao.DataLogicStats;

import java.util.Date;

/**
 * Loads one ModelRowItem a day between two dates (payments by type, VAT 20/10/5.5) for the turnover export.
 */
public class ExportGeneratorHelper {

    private final Date dateStart;
    private final Date dateEnd;
    private DataLogicStats dlStats;
    private DataLogicSales dlSales;
    private boolean isForClosedCaisse;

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

    public void loadData() throws Exception {
        throw new UnsupportedOperationException("issue F");
    }
}
