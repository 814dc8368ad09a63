/*
 * Event models one journal entry, either built from its fields or parsed back from a
 * comma-separated line. toString renders the six stored fields as a line, with the timestamp
 * formatted by DateUtils.SDF_DATE_SIGNATURE. getEmprinte renders the fingerprint. The field
 * constructor leaves id at 0, so setId must be called before either string is built.
 */
package com.telvozo.pos.util;

import java.text.ParseException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Event {

    private int id;
    private int codeEvent;
    private String descriptif;
    private String codeOperator;
    private String typeDonnes;
    private long horodatage;
    private String informations;
    private String signature;

    public Event(int codeEvent, String descriptif, String codeOperator, String typeDonnes, long horodatage, String informations) {
        this.codeEvent = codeEvent;
        this.descriptif = descriptif;
        this.codeOperator = codeOperator;
        this.horodatage = horodatage;
        // typeDonnes is not stored on its own but prefixed to informations, e.g. "Description" and
        // "X" give "Description: X"; informations must be non-null.
        this.informations = (!(typeDonnes == null || typeDonnes.isEmpty()) ? typeDonnes + ": " : "") + (!informations.isEmpty() ? informations : "");
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("");
        builder.append(id);
        builder.append(",");
        builder.append(codeEvent);
        builder.append(",");
        builder.append(descriptif);
        builder.append(",");
        builder.append(codeOperator);
        builder.append(",");
        builder.append(DateUtils.SDF_DATE_SIGNATURE.format(new Date(horodatage)));
        builder.append(",");
        builder.append(informations);
        return builder.toString();

    }

    /**
     * Return id, event code, description, date and operator
     */
    public String getEmprinte() {
        final StringBuilder builder = new StringBuilder("");

        builder.append(id);
        builder.append(",");
        builder.append(codeEvent);
        builder.append(",");
        builder.append(descriptif);
        builder.append(",");
        // Timestamp comes before operator here, the reverse of toString, so reordering changes
        // every fingerprint.
        builder.append(DateUtils.SDF_DATE_SIGNATURE.format(new Date(horodatage)));
        builder.append(",");
        builder.append(codeOperator);

        return builder.toString();

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Event(String event) {

        try {
            if (event != null && !event.isEmpty()) {
                // Fewer than six fields throws ArrayIndexOutOfBoundsException, and a non-numeric
                // id or code throws NumberFormatException; neither is caught here.
                final String[] tab = event.split(",");
                id = Integer.valueOf(tab[0]);
                codeEvent = Integer.valueOf(tab[1]);
                descriptif = tab[2];
                codeOperator = tab[3];
                horodatage = DateUtils.SDF_DATE_SIGNATURE.parse(tab[4]).getTime();
                informations = tab[5];
                // The seventh field, the signature, is optional.
                if (tab.length > 6) {
                    signature = tab[6];
                }
            }

        } catch (ParseException ex) {
            // On a date parse error, id, codeEvent, descriptif and codeOperator keep their parsed
            // values, and the remaining fields stay at their defaults.
            Logger.getLogger(Event.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
