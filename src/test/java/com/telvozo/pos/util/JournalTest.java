/*
 * Checks the JET journal that Journal.writeToJET appends to, one comma-separated event per line.
 * Each line carries the next id and a signature over its own fields plus ",O," and the previous
 * line's seventh field. The tests cut lines off the file and check the next write, which puts the
 * last written line back and adds a 999 event. They also alter a line and check that
 * ArchivageService lists it and appends a 90 event.
 */
package com.telvozo.pos.util;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.*;

import com.telvozo.dao.DataLogicSales;
import com.telvozo.service.ArchivageService;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The signed, chained journal and the detection of its removed lines. */
class JournalTest {

    /**
     * Appends one event of code 170 per description, then returns the whole file read as
     * ISO-8859-1, the charset the lines are compared in.
     */
    static List<String> write(String... descriptions) throws Exception {
        for (String d : descriptions) {
            Journal.writeToJET(new Event(170, d, "0", "", new Date().getTime(), "x"));
        }
        return Files.readAllLines(Journal.FILE.toPath(), ISO_8859_1);
    }

    static void assertChained(String line, String previous) {
        String[] p = previous.split(",");
        // The id must be the previous id plus one.
        assertEquals(Integer.parseInt(p[0]) + 1, new Event(line).getId());
        // The signature must match signer(this line's fingerprint + ",O," + the previous line's
        // seventh comma-separated field).
        assertEquals(DataLogicSales.signer(new Event(line).getEmprinte() + ",O," + p[6]), new Event(line).getSignature(), line);
    }

    @Test
    void chainsEachLineAndDetectsRemovedLastLinesAtTheNextWrite() throws Exception {
        List<String> lines = write("Détection", "B", "C");
        int n = lines.size();
        assertTrue(lines.get(n - 3).contains(",170,Détection,0,"), lines.get(n - 3));
        assertChained(lines.get(n - 2), lines.get(n - 3));
        // Keeps the file up to "Détection" only, removing the lines of B and C.
        Files.write(Journal.FILE.toPath(), lines.subList(0, n - 2), ISO_8859_1);
        String c = lines.get(n - 1);
        lines = write("D");
        // The next write puts C back right after "Détection".
        assertEquals(c, lines.get(n - 2));
        // A 999 event follows C, and D comes after it, both chained: one more line than before the
        // cut.
        assertTrue(lines.get(n - 1).contains(",999,Fonction éditeur,"), lines.get(n - 1));
        assertChained(lines.get(n - 1), c);
        assertChained(lines.get(n), lines.get(n - 1));
        assertEquals(n + 1, lines.size());
        int open = new File("/proc/self/fd").list().length;
        write("1", "2", "3", "4", "5", "6", "7", "8", "9", "10");
        // Reads the process's open descriptors from /proc/self/fd, which exists only on Linux. Ten
        // writes may add fewer than 5, so each write must close the file.
        assertTrue(new File("/proc/self/fd").list().length < open + 5); // each write lets go of the journal it read
    }

    @Test
    void archiveCheckListsATamperedLineAndWritesEvent90() throws Exception {
        List<String> lines = write("Fond", "Fond");
        int n = lines.size();
        // Changes the description of the second-to-last event without changing its signature.
        String tampered = lines.get(n - 2).replace(",Fond,", ",Fonds,");
        lines.set(n - 2, tampered);
        Files.write(Journal.FILE.toPath(), lines, ISO_8859_1);
        ArchivageService service = new ArchivageService(null, "0");
        List<String> errors = service.cheackEvents(service.getListEventByPeriode("j", new Date()));
        // The error holds the altered line up to its last comma, that is, without the final field.
        assertTrue(errors.contains("Event JET :{" + tampered.substring(0, tampered.lastIndexOf(',')) + "}"), errors.toString());
        lines = Files.readAllLines(Journal.FILE.toPath(), ISO_8859_1);
        // The journal then gets a 90 event at the old end of the file, naming the id of the
        // altered event.
        assertTrue(lines.get(n).contains(",90,Détection d'un défaut d'intégrité,,") && lines.get(n).contains(" " + new Event(tampered).getId() + " ,"), lines.get(n));
    }
}
