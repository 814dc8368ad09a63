package com.telvozo.pos.util;

import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.ticket.GrandTotalTicket;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Writes the CSV files of the archive: a header line, then one line per object.
 */
public class CSVUtil {

    public static void writeStringsToCSVFile(File file, List<?> items, String entete) throws IOException {
        List<String> lines = new ArrayList<>();
        lines.add(entete);
        for (Object item : items) {
            lines.add(item.toString());
        }
        FileUtils.writeLines(file, lines);
    }

    /**
     * Writes the grand totals of the tickets and signs each one again from its fingerprint and the
     * signature before it; a grand total whose signature differs is added to errors and journaled.
     */
    public static void writeSignedStringsToCSVFile(File file, List<GrandTotalTicket> items, String entete, String idUser,
            List<String> errors) throws IOException {
        List<String> lines = new ArrayList<>();
        lines.add(entete);
        StringBuilder ids = new StringBuilder();
        GrandTotalTicket previous = null;
        for (GrandTotalTicket item : items) {
            lines.add(item.toString());
            if (previous != null && !DataLogicSales.signer(item.getEmprinteWithoutPreviousSignature() + ",O,"
                    + previous.getSignature()).equals(item.getSignature())) {
                errors.add("Grand total ticket :{" + item + "}");
                ids.append(item.getId()).append(" ");
            }
            previous = item;
        }
        FileUtils.writeLines(file, lines);
        if (ids.length() > 0) {
            Journal.writeToJET(new Event(90, "Détection d'un défaut d'intégrité", idUser, "défaut aux Grand Totaux Tickets",
                    new Date().getTime(), ids.toString()));
        }
    }
}
