/*
 * Checks that CleanerService.cleanClotureAfterToday refuses to run while the till is open. Once
 * the till is closed, it deletes period totals, archive records and Z rows whose period is today
 * or later. The period row of yesterday and the year 2020 are kept.
 */
package com.telvozo.service;

import static com.telvozo.TestSupport.day;
import static com.telvozo.service.ClotureServiceTest.number;
import static org.junit.jupiter.api.Assertions.*;

import com.telvozo.TestSupport;
import com.telvozo.basic.BasicStorage;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.util.DateUtils;

import java.util.List;
import org.junit.jupiter.api.Test;

/** Removing the closings dated today or later, only while the till is closed. */
class CleanerServiceTest {

    @Test
    void removesClosingsFromTodayOnWhileTheTillIsClosed() throws Exception {
        JRootApp app = TestSupport.app();
        // The service is built from the application stored in BasicStorage, so the application is
        // put there first.
        BasicStorage.put(BasicStorage.APP_ROOT_INSTANCE, app);
        Session s = app.getSession();
        // Ids of the year 2020, yesterday, today, tomorrow, the current month and the current
        // year.
        String[] ids = {"2020", DateUtils.SDF_ID_DAY_PERIOD.format(day(-1, 0)), DateUtils.SDF_ID_DAY_PERIOD.format(day(0, 0)),
            DateUtils.SDF_ID_DAY_PERIOD.format(day(1, 0)), DateUtils.SDF_ID_MONTH_PERIOD.format(day(0, 0)), DateUtils.SDF_ID_YEAR_PERIOD.format(day(0, 0))};
        for (String id : ids) {
            // The type follows the id's length: 8 is a day, 6 a month, anything else a year, so
            // "2020" is a year.
            String type = id.length() == 8 ? "j" : id.length() == 6 ? "m" : "a";
            DataLogicSales.exec(s, "INSERT INTO GRAND_TOTAL_PERIODE (ID, TYPE_PERIODE) VALUES (?, ?)", id, type);
            DataLogicSales.exec(s, "INSERT INTO ARCHIV_PERIODE (ID, TYPE_PERIODE) VALUES (?, ?)", id, type);
            DataLogicSales.exec(s, "INSERT INTO CAISSE_Z (PERIODE) VALUES (?)", id);
        }
        // While the till is open the call throws, and all 6 rows stay.
        assertThrows(UnsupportedOperationException.class, () -> CleanerService.build().cleanClotureAfterToday());
        assertEquals(6, number(s, "SELECT COUNT(*) FROM GRAND_TOTAL_PERIODE"));

        DataLogicSales.exec(s, "UPDATE CAISSE SET OUVERTE = 0");
        CleanerService.build().cleanClotureAfterToday();
        for (String sql : new String[]{"SELECT ID FROM GRAND_TOTAL_PERIODE ORDER BY ID", "SELECT PERIODE FROM CAISSE_Z ORDER BY PERIODE",
            "SELECT ID FROM ARCHIV_PERIODE ORDER BY ID"}) {
            // Only "2020" and yesterday remain in each table; today's month and year go along with
            // today and tomorrow.
            assertEquals(List.of(ids[0], ids[1]), DataLogicSales.list(s, sql, dr -> dr.getString(1)));
        }
    }
}
