/*
 * Detects deleted lines in the journal and in other tracked records by comparing a fresh last
 * value with the one saved under a key in the user Preferences node of StartPOS's package, so
 * every instance reads and writes the same keys. pushToRegistre saves the latest value after a
 * change. isDefautDetcted and detectDeletion later compare a new value with it, and detectDeletion
 * writes an event to the journal on a mismatch. isJetDeletionDetected and controlJETDeletion apply
 * the same check to the journal file's own last line. A check only passes if the compared value
 * matches the one last pushed.
 */
package com.telvozo.service;

import com.telvozo.pos.forms.StartPOS;
import com.telvozo.pos.util.Event;
import com.telvozo.pos.util.Journal;
import com.telvozo.pos.util.LogToFile;

import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.commons.io.input.ReversedLinesFileReader;

public class DeletionDetecter {

    /**
     * Shared store of the last known value per key, persisted across runs.
     */
    private Preferences preferences;

    public DeletionDetecter() {
        preferences = Preferences.userNodeForPackage(StartPOS.class);
    }

    /**
     * Preference keys for each tracked record; detectDeletion switches on these exact strings to
     * choose the event text.
     */
    public static final String REG_VAR_JET = "jet";
    public static final String REG_VAR_GRAND_TOTAL_TICKET = "gttckt";
    public static final String REG_VAR_GRAND_TOTAL_PERIODE_JOUR = "gtpdj";
    public static final String REG_VAR_GRAND_TOTAL_PERIODE_MOIS = "gtpdm";
    public static final String REG_VAR_GRAND_TOTAL_PERIODE_ANNEE = "gtpda";
    public static final String REG_VAR_ARCHIV_JOUR = "archj";
    public static final String REG_VAR_ARCHIV_MOIS = "archm";
    public static final String REG_VAR_ARCHIV_ANNEE = "archa";
    public static final String REG_VAR_ENTETE = "ent";

    /**
     * Compares the last line of the journal file with the value stored in the preferences.
     *
     * @return true if the journal no longer ends with the stored line
     * @throws IOException
     */
    public boolean isJetDeletionDetected() throws IOException {
        // A missing journal counts as a deletion only when a line had been saved before: a saved
        // "x" gives true, an absent key gives false.
        if (Journal.FILE.exists()) {
            try (ReversedLinesFileReader reversedLinesFileReader = new ReversedLinesFileReader(Journal.FILE)) {
                // The reader walks the file backwards, so its first readLine is the file's last
                // line.
                String previousEvent = (reversedLinesFileReader.readLine());
                return !preferences.get(REG_VAR_JET, "").equals(previousEvent);
            }
        } else {
            return !preferences.get(REG_VAR_JET, "").equals("");
        }

    }

    public 
    String getLastLine(String regVar){
    // Gives "" when nothing was ever pushed under the key.
    return preferences.get(regVar, "");
    }
    public void detectDeletion(String regVar, String lastValue) {

        // An empty saved value means nothing was recorded yet, so there is nothing to compare. A
        // saved "A" with lastValue "B" logs an event, and "A" with "A" logs nothing.
        if (!preferences.get(regVar, "").equals("") && !preferences.get(regVar, "").equals(lastValue)) {
            try {
                // Each known key writes an event with code 90. All three archive keys share one
                // description, and an unknown key writes nothing.
                switch (regVar) {
                    case REG_VAR_JET:
                        Journal.writeToJET(new Event(90, "Détection d'un défaut d'intégrité", "", "Description", new Date().getTime(), "Détection de supression des lignes du Journal"));
                        break;
                    case REG_VAR_ARCHIV_JOUR:
                        Journal.writeToJET(new Event(90, "Détection d'un défaut d'intégrité", "", "Description", new Date().getTime(), "Détection de supression des lignes d'ARCHIV"));
                        break;
                    case REG_VAR_ARCHIV_MOIS:
                        Journal.writeToJET(new Event(90, "Détection d'un défaut d'intégrité", "", "Description", new Date().getTime(), "Détection de supression des lignes d'ARCHIV"));

                        break;
                    case REG_VAR_ARCHIV_ANNEE:
                        Journal.writeToJET(new Event(90, "Détection d'un défaut d'intégrité", "", "Description", new Date().getTime(), "Détection de supression des lignes d'ARCHIV"));
                        break;
                    case REG_VAR_GRAND_TOTAL_PERIODE_JOUR:
                        Journal.writeToJET(new Event(90, "Détection d'un défaut d'intégrité", "", "Description", new Date().getTime(), "Détection de supression des lignes du Grand total journalière"));
                        break;
                    case REG_VAR_GRAND_TOTAL_PERIODE_MOIS:
                        Journal.writeToJET(new Event(90, "Détection d'un défaut d'intégrité", "", "Description", new Date().getTime(), "Détection de supression des lignes du Grand total mensuel"));
                        break;
                    case REG_VAR_GRAND_TOTAL_PERIODE_ANNEE:
                        Journal.writeToJET(new Event(90, "Détection d'un défaut d'intégrité", "", "Description", new Date().getTime(), "Détection de supression des lignes du Grand total annuel"));
                        break;
                    case REG_VAR_GRAND_TOTAL_TICKET:
                        Journal.writeToJET(new Event(90, "Détection d'un défaut d'intégrité", "", "Description", new Date().getTime(), "Détection de supression des lignes du Grand total ticket"));
                        break;
                    case REG_VAR_ENTETE:
                        Journal.writeToJET(new Event(90, "Détection d'un défaut d'intégrité", "", "Description", new Date().getTime(), "Détection de supression des lignes d'Entete du ticket"));
                        break;
                    default:
                        break;
                }
            } catch (IOException ex) {
                // A failed journal write is logged and not rethrown, so the caller carries on.
                Logger.getLogger(DeletionDetecter.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public void pushToRegistre(String regVar, String lastValue) {
        try {
            // Values longer than 8000 characters are cut to their first 8000 plus "...", so a
            // 9000-character line is saved as 8003 characters, within the Preferences value length
            // limit.
            preferences.put(regVar, lastValue.length() > 8000 ? lastValue.substring(0, 8000) + "..." : lastValue);
            // Flushing forces the value to the backing store, so it is still there after a
            // restart.
            preferences.flush();
        } catch (BackingStoreException ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    public boolean isDefautDetcted(String regVar, String lastLine) {
        // Same test as detectDeletion, but it only returns the result and writes no event.
        return (!preferences.get(regVar, "").equals("") && !preferences.get(regVar, "").equals(lastLine));
    }

    public void controlJETDeletion() {
        try {
            if (isJetDeletionDetected()) {
                // The journal check records code 999 here, unlike the code 90 events from
                // detectDeletion.
                Journal.writeToJET(new Event(999, "Fonction éditeur", "","Description", new Date().getTime(), "Détection de supressions de lignes du Journal"));
            }
        } catch (IOException ex) {
            // Errors reading the journal are logged and not thrown, so no event is written for
            // them.
            LogToFile.log("sever", ex.getMessage(), ex);
        }

    }
}
