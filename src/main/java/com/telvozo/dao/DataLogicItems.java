package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.BeanFactoryDataSingle;
import com.telvozo.pos.ticket.CaisseInfo;
import com.telvozo.pos.ticket.GrandTotalPeriode;
import com.telvozo.pos.util.LogToFile;

import java.util.Date;

/** The closings of the periods: day "j", month "m" and year "a". */
public class DataLogicItems extends BeanFactoryDataSingle {

    private Session s;

    @Override
    public void init(Session s) {
        this.s = s;
    }

    public CaisseInfo getCaisse(String token) throws BasicException {
        return (CaisseInfo) DataLogicSales.find(s, DataLogicSales.CAISSE_SELECT, CaisseInfo.getSerializerRead(), token);
    }

    /** True when the period of that type holding the date has its GRAND_TOTAL_PERIODE (or when it can't be read). */
    public boolean isClotured(String periode, Date date) {
        return count("SELECT COUNT(*) FROM GRAND_TOTAL_PERIODE WHERE ID = ? AND TYPE_PERIODE = ?", DataLogicSales.periodId(periode, date), periode) != 0;
    }

    public boolean isFirstDay() {
        return isFirst("j");
    }

    public boolean isFirstMonth() {
        return isFirst("m");
    }

    public boolean isFirstYear() {
        return isFirst("a");
    }

    /** True when no ticket grand total is dated before the start of the current day, month or year. */
    private boolean isFirst(String periode) {
        return count("SELECT COUNT(*) FROM GRAND_TOTAL WHERE TIMESTAMP_GDH < ?", DataLogicSales.bounds(periode, new Date())[0]) <= 0;
    }

    /** A count, or -1 when it can't be read (then nothing is closed automatically). */
    private double count(String sql, Object... values) {
        try {
            return (Double) DataLogicSales.find(s, sql, DataLogicSales.NUMBER, values);
        } catch (BasicException ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
            return -1;
        }
    }

    public GrandTotalPeriode getLastGrandTotalPeriode(String periode) throws BasicException {
        return (GrandTotalPeriode) DataLogicSales.find(s, "SELECT * FROM GRAND_TOTAL_PERIODE WHERE TYPE_PERIODE = ? ORDER BY ID DESC",
                GrandTotalPeriode.getSerializerRead(), periode);
    }

    /** Removes the closing of that period: its GRAND_TOTAL_PERIODE, its Z and its ARCHIV_PERIODE. */
    public void cleanByPeriodId(String id) throws BasicException {
        DataLogicSales.exec(s, "DELETE FROM GRAND_TOTAL_PERIODE WHERE ID = ?", id);
        DataLogicSales.exec(s, "DELETE FROM CAISSE_Z WHERE PERIODE = ?", id);
        DataLogicSales.exec(s, "DELETE FROM ARCHIV_PERIODE WHERE ID = ?", id);
    }
}
