package com.telvozo.pos.ticket;

import static org.junit.jupiter.api.Assertions.*;

import com.telvozo.pos.util.DateUtils;

import java.util.Date;
import org.junit.jupiter.api.Test;

/** The signed fingerprints of ticket totals, headers, period totals and archives, as the signing and the archive check build them. */
class FingerprintTest {

    /** VAT at 5.5% and 20% but none at 10%; 0.29 is stored just below 29 cents; a period's fingerprint carries its own time. */
    @Test
    void eachRateIsSeparatedAmountsAreInWholeCentsAndPeriodsKeepTheirTime() {
        Date date = DateUtils.validateDateFormat("20200101120000", "yyyyMMddHHmmss");
        String rest = ",29," + DateUtils.SDF_DATE_SIGNATURE.format(date);
        GrandTotalTicket gt = new GrandTotalTicket("t1", "1", date, 0.29, 0.29, "t1", 0.29, 0, 0.29, null);
        assertEquals("0550:29|2000:29" + rest + ",1", gt.getEmprinteWithoutPreviousSignature());
        EnteteInfo e = new EnteteInfo("t1", "1", null, 1, "Co", "", "", "", "", "", "", "", date, "vente", 1, "t1", "", "", "payé", null, gt);
        assertEquals("0550:29|2000:29" + rest + ",1,vente", e.getEmprinteWithoutPreviousSignature());
        GrandTotalPeriode p = new GrandTotalPeriode("20200101", 0.29, 0.29, 0.29, 0, 0.29, null, "j", date);
        assertEquals("0550:29|2000:29" + rest + ",20200101", p.getEmprinteWithoutPreviousSignature());
        ArchivPeriode a = new ArchivPeriode("20200101", 0.29, 0.29, 0.29, 0, 0.29, null, "j", date, "");
        assertEquals("0550:29|2000:29" + rest + ",archivage", a.getEmprinteWithoutPreviousSignature());
    }
}
