/*
 * Checks ArchivageService, which writes each closed day into a zip under the user's
 * procaisse-properties/archive folder. It also records an ARCHIV_PERIODE row whose signature
 * chains to the previous archive's signature. Only days with a GRAND_TOTAL_PERIODE row are
 * archived, and archiving the same day again adds nothing. A separate test alters a stored grand
 * total and expects the check to write Rapport.txt and a 90 event in the journal.
 */
package com.telvozo.service;

import static com.telvozo.TestSupport.day;
import static com.telvozo.service.ClotureServiceTest.number;
import static com.telvozo.service.ClotureServiceTest.sale;
import static org.junit.jupiter.api.Assertions.*;

import com.telvozo.TestSupport;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.ArchivPeriode;
import com.telvozo.pos.util.DateUtils;
import com.telvozo.pos.util.Journal;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipFile;
import org.junit.jupiter.api.Test;

/** The archive of closed periods into signed, chained zips, and its integrity checks. */
class ArchivageServiceTest {

    @Test
    void archivesEachClosedDayOnceInASignedChainedZip() throws Exception {
        JRootApp app = TestSupport.app();
        Session s = app.getSession();
        DataLogicSales dl = app.getM_dlSales();
        // The calls are nested so each sale is chained to the signatures of the one before: t1 two
        // days ago, t2 yesterday, t3 today at 1h.
        sale(s, "t3", day(0, 1), 5.5, sale(s, "t2", day(-1, 12), 22.0, sale(s, "t1", day(-2, 12), 11.0, null)));
        // Period totals exist only for days -2 and -1, so today counts as not closed.
        for (int d = -2; d < 0; d++) {
            DataLogicSales.exec(s, "INSERT INTO GRAND_TOTAL_PERIODE VALUES (?, 10, 10, 0, 1, 0, 'S', 'j', ?)", DateUtils.SDF_ID_DAY_PERIOD.format(day(d, 0)), day(d, 0));
        }
        ArchivageService service = new ArchivageService(dl, "0");
        // With an end date of day -2 at 23h, only day -2 is archived.
        service.archivRecursive("j", day(-2, 23));
        ArchivPeriode first = dl.getLastArchivPeriode("j");
        assertEquals(DateUtils.SDF_ID_DAY_PERIOD.format(day(-2, 0)), first.getId());
        // The first archive has no predecessor, so ",N," and nothing else follows its fingerprint.
        assertEquals(DataLogicSales.signer(first.getEmprinteWithoutPreviousSignature() + ",N,"), first.getSignature());
        try (ZipFile z = new ZipFile(new File(System.getProperty("user.home"), "procaisse-properties/archive/" + first.getId() + ".zip"))) {
            for (String f : "factures duplicatas tickets total_encaissement grand_total_ticket JET_periode".split(" ")) {
                assertNotNull(z.getEntry("archive/" + f + ".csv"), f);
            }
            assertNotNull(z.getEntry("archive/Rapport.txt"));
            // signature.txt inside the zip holds the same signature as the database record.
            assertEquals(first.getSignature(), new String(z.getInputStream(z.getEntry("archive/signature.txt")).readAllBytes()).trim());
        }

        service.archiver("j", day(-1, 23));
        // Archiving yesterday twice adds only one record.
        service.archiver("j", day(-1, 23));
        service.archiver("j", new Date()); // today is not closed: nothing is archived, nor written into yesterday's zip
        // Yesterday's zip still holds t2 after the third call.
        assertTrue(zipEntry(DateUtils.SDF_ID_DAY_PERIOD.format(day(-1, 0)), "tickets.csv").contains("\nt2,"));
        assertEquals(2, number(s, "SELECT COUNT(*) FROM ARCHIV_PERIODE"));
        ArchivPeriode next = dl.getLastArchivPeriode("j");
        assertEquals(DateUtils.SDF_ID_DAY_PERIOD.format(day(-1, 0)), next.getId());
        // The second archive is chained with ",O," plus the first one's signature.
        assertEquals(DataLogicSales.signer(next.getEmprinteWithoutPreviousSignature() + ",O," + first.getSignature()), next.getSignature());
    }

    /** First archive: a day with no period total, the first one too, is skipped; each record points at its own zip, the last day's, reached after the loop, too. */
    @Test
    void firstArchiveSkipsDaysWithoutTotalAndRecordsEachZipPath() throws Exception {
        // Three cases: days -3 and -1 closed; only day -3 closed; days -2 and -1 closed, so the
        // first sale day has no total.
        for (int[] closedDays : new int[][]{{-3, -1}, {-3}, {-2, -1}}) {
            JRootApp app = TestSupport.app();
            Session s = app.getSession();
            sale(s, "t1", day(-3, 12), 11.0, null);
            for (int d : closedDays) {
                DataLogicSales.exec(s, "INSERT INTO GRAND_TOTAL_PERIODE VALUES (?, 10, 10, 0, 1, 0, 'S', 'j', ?)", DateUtils.SDF_ID_DAY_PERIOD.format(day(d, 0)), day(d, 0));
            }
            new ArchivageService(app.getM_dlSales(), "0").archiver("j", day(-1, 10));
            // Every record's CHEMIN ends with its own id followed by ".zip", so the path is per
            // record and not left over from another day.
            assertEquals(closedDays.length, number(s, "SELECT COUNT(*) FROM ARCHIV_PERIODE WHERE CHEMIN LIKE '%' || ID || '.zip'"));
            assertEquals(closedDays.length, number(s, "SELECT COUNT(*) FROM ARCHIV_PERIODE"));
            if (closedDays[0] == -3) {
                // Day -3's zip holds t1, the sale of that day.
                assertTrue(zipEntry(DateUtils.SDF_ID_DAY_PERIOD.format(day(-3, 0)), "tickets.csv").contains("\nt1,"));
            }
        }
    }

    /**
     * Reads one entry of an archive zip as text, opening the zip under the user's home the same
     * way the tests above do.
     */
    static String zipEntry(String id, String name) throws Exception {
        try (ZipFile z = new ZipFile(new File(System.getProperty("user.home"), "procaisse-properties/archive/" + id + ".zip"))) {
            return new String(z.getInputStream(z.getEntry("archive/" + name)).readAllBytes());
        }
    }

    @Test
    void checksListTamperedHeadersAndTicketTotalsWithEvent90() throws Exception {
        JRootApp app = TestSupport.app();
        Session s = app.getSession();
        ArchivageService service = new ArchivageService(app.getM_dlSales(), "0");
        sale(s, "t3", day(-1, 14), 5.5, sale(s, "t2", day(-1, 13), 22.0, sale(s, "t1", day(-1, 12), 11.0, null)));
        // Rapport.txt is resolved against the working directory, not the archive folder.
        File rapport = new File("archive/Rapport.txt");
        service.archivPeriod("j", day(-1, 0));
        // With untouched data the check writes an empty report.
        assertEquals(0, rapport.length());

        // Changes t2's stored grand total, so it no longer matches its signature.
        DataLogicSales.exec(s, "UPDATE GRAND_TOTAL SET CUMUL = 99 WHERE ID = 't2'");
        service.archivPeriod("j", day(-1, 0));
        List<String> lines = Files.readAllLines(rapport.toPath());
        assertEquals(2, lines.size(), lines.toString());
        // The report gets two lines: the ticket t2, then its grand total.
        assertTrue(lines.get(0).startsWith("Ticket{id=t2,") && lines.get(1).startsWith("Grand total ticket :{t2,"), lines.toString());
        lines = Files.readAllLines(Journal.FILE.toPath(), StandardCharsets.ISO_8859_1);
        // The last journal line is a 90 event naming t2 among the ticket grand totals.
        assertTrue(lines.get(lines.size() - 1).matches("\\d+,90,.*Grand Totaux Tickets: t2 ,.*"), lines.toString());
    }
}
