/*
 * A value object for one archived period row: identifier, cumulative totals, three tax amounts,
 * signature, period type, timestamp and path. getSerializerRead maps query columns 1 to 10 onto
 * the full constructor, in the same order as its parameters. getEmprinteWithoutPreviousSignature
 * turns the amounts and timestamp into a comma-separated fingerprint string in whole cents.
 * toString gives a different comma-separated dump of every field.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.pos.util.DateUtils;

import java.util.Date;

public class ArchivPeriode {

    private String id;
    private double cumul;

    private double cumulPerpetual;

    private double tva5;

    private double tva10;

    private double tva20;

    private  String signature;

    private  String typePeriode;

    /**
     * Formatted with DateUtils.SDF_DATE_SIGNATURE in the fingerprint and with Date.toString in
     * toString.
     */
    private Date timestampGDH;

    /**
     * Read only by the full constructor and toString; it has no accessor.
     */
    private String chemin;

    public String getTypePeriode() {
        return typePeriode;
    }

    public void setTypePeriode(String typePeriode) {
        this.typePeriode = typePeriode;
    }

    public Date getTimestampGDH() {
        return timestampGDH;
    }

    public void setTimestampGDH(Date timestampGDH) {
        this.timestampGDH = timestampGDH;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public ArchivPeriode(String id, double cumul, double cumulPerpetual, double tva5, double tva10, double tva20, String signature, String typePeriode, Date timestampGDH, String chemin) {
        this.id = id;
        this.cumul = cumul;
        this.cumulPerpetual = cumulPerpetual;
        this.tva5 = tva5;
        this.tva10 = tva10;
        this.tva20 = tva20;
        this.signature = signature;
        this.typePeriode = typePeriode;
        this.timestampGDH = timestampGDH;
        this.chemin = chemin;
    }

    public ArchivPeriode() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getCumul() {
        return cumul;
    }

    public void setCumul(double cumul) {
        this.cumul = cumul;
    }

    public double getCumulPerpetual() {
        return cumulPerpetual;
    }

    public void setCumulPerpetual(double cumulPerpetual) {
        this.cumulPerpetual = cumulPerpetual;
    }

    public double getTva5() {
        return tva5;
    }

    public void setTva5(double tva5) {
        this.tva5 = tva5;
    }

    public double getTva10() {
        return tva10;
    }

    public void setTva10(double tva10) {
        this.tva10 = tva10;
    }

    public double getTva20() {
        return tva20;
    }

    public void setTva20(double tva20) {
        this.tva20 = tva20;
    }

    @Override
    public String toString() {

        // String.valueOf keeps a null id as "null". The field order here differs from the
        // constructor (chemin before signature), and the output ends with a trailing comma.
        StringBuilder builder = new StringBuilder(String.valueOf(id));
        builder.append(",");
        builder.append(cumul);
        builder.append(",");
        builder.append(cumulPerpetual);
        builder.append(",");
        builder.append(tva5);
        builder.append(",");
        builder.append(tva10);
        builder.append(",");
        builder.append(tva20);
        builder.append(",");
        builder.append(typePeriode);
        builder.append(",");
        builder.append(chemin);
        builder.append(",");
        builder.append(signature);
        builder.append(",");
        builder.append(timestampGDH);
        builder.append(",");

        return builder.toString();
    }

    /**
     * Column positions must follow the constructor's parameter order: 1 id, 2 to 6 the five
     * amounts, 7 signature, 8 period type, 9 timestamp, 10 path.
     */
    public static SerializerRead getSerializerRead() {

        return new SerializerRead() {

            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new ArchivPeriode(
                        dr.getString(1),
                        dr.getDouble(2),
                        dr.getDouble(3),
                        dr.getDouble(4),
                        dr.getDouble(5),
                        dr.getDouble(6),
                        dr.getString(7),
                        dr.getString(8),
                        dr.getTimestamp(9),
                        dr.getString(10)
                );
            }
        };
    }

    /**
     * Builds "code:cents" parts for each strictly positive tax amount, joined by "|", then appends
     * the cumul in cents, the formatted timestamp and the literal "archivage". For example, tva5
     * 0, tva10 1.5, tva20 4 and cumul 25.5 give "1000:150|2000:400,2550,<date>,archivage".
     */
    public String getEmprinteWithoutPreviousSignature() {

        StringBuilder builderEmprinteGrandPeriode = new StringBuilder();

        // Zero and negative amounts are left out entirely. When all three are left out, the string
        // starts with the comma before the cumul.
        if (tva5 > 0 ) {
            builderEmprinteGrandPeriode.append("0550").append(":").append(Math.round(tva5 * 100));
        }

        if (tva10 > 0 ) {
            if (tva5 > 0 ) {
                builderEmprinteGrandPeriode.append("|").append("1000").append(":").append(Math.round(tva10 * 100));
            } else {
                builderEmprinteGrandPeriode.append("1000").append(":").append(Math.round(tva10 * 100));
            }
        }

        if (tva20 > 0 ) {
            // A separator is needed only when an earlier part was written, so each branch checks
            // the amounts before it.
            if (tva5 > 0 || tva10 > 0) {
                builderEmprinteGrandPeriode.append("|").append("2000").append(":").append(Math.round(tva20 * 100));
            } else {
                builderEmprinteGrandPeriode.append("2000").append(":").append(Math.round(tva20 * 100));
            }
        }

        builderEmprinteGrandPeriode.append(",").append(Math.round(cumul * 100));
        // timestampGDH must be set, or formatting it will throw.
        builderEmprinteGrandPeriode.append(",").append(DateUtils.SDF_DATE_SIGNATURE.format(timestampGDH));

        builderEmprinteGrandPeriode.append(",").append("archivage");

        return builderEmprinteGrandPeriode.toString();
    }
}
