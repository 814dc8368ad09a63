/*
 * A ticket header record holding document number, issuer identity, print count, timestamp,
 * operation type, text sections, status, signature and, optionally, a GrandTotalTicket. Two
 * serializers build it from query rows. The first reads 20 columns and leaves the grand total
 * null. The second reads 30 and fills the grand total from columns 21 to 30.
 * getEmprinteWithoutPreviousSignature uses the grand total's amounts, so only objects built by the
 * second serializer or the longer constructor can produce a fingerprint.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.pos.util.DateUtils;

import java.util.Date;

public class EnteteInfo {

    private String id;
    private String numDoc;
    private String versionSoft;
    private int nbPrint;
    private String company;
    private String address;
    private String zipCode;
    private String city;
    private String country;
    private String siret;
    private String codeNAF;
    private String tvaIntra;
    private String typeOperation;

    /**
     * Line count, read from column 15.
     */
    private int nb_lines;

    private Date timestampGDH;

    private String ticket;

    private String header;

    /**
     * Holds the constructor's footer argument; the accessors keep the short name.
     */
    private String footr;

    private String statutTicket;

    private String signature;

    /**
     * Null unless the 21-argument constructor was used. getEmprinteWithoutPreviousSignature
     * dereferences it without a check.
     */
    private GrandTotalTicket grandTotalTicket;

    /**
     * Timestamp comes before typeOperation in the parameter list, matching columns 13 and 14 of
     * the serializers. It leaves grandTotalTicket null.
     */
    public EnteteInfo(String id, String numDoc, String versionSoft, int nbPrint, String company, String address, String zipCode, String city, String country, String siret, String codeNAF, String tvaIntra, Date timestampGDH, String typeOperation ,int nb_lines, String ticket, String header, String footer, String statutTicket, String signature) {
        this.id = id;
        this.numDoc = numDoc;
        this.versionSoft = versionSoft;
        this.nbPrint = nbPrint;
        this.company = company;
        this.address = address;
        this.zipCode = zipCode;
        this.city = city;
        this.country = country;
        this.siret = siret;
        this.codeNAF = codeNAF;
        this.tvaIntra = tvaIntra;
        this.typeOperation = typeOperation;
        this.nb_lines = nb_lines;
        this.timestampGDH = timestampGDH;
        this.ticket = ticket;
        this.header = header;
        this.footr = footer;
        this.signature = signature;
        this.statutTicket = statutTicket;
    }

    /**
     * Same field assignments as the shorter constructor, plus the attached grand total.
     */
    public EnteteInfo(String id, String numDoc, String versionSoft, int nbPrint, String company, String address, String zipCode, String city, String country, String siret, String codeNAF, String tvaIntra, Date timestampGDH, String typeOperation, int nb_lines, String ticket, String header, String footer, String statutTicket, String signature, GrandTotalTicket grandTotalTicket) {
        this.id = id;
        this.numDoc = numDoc;
        this.versionSoft = versionSoft;
        this.nbPrint = nbPrint;
        this.company = company;
        this.address = address;
        this.zipCode = zipCode;
        this.city = city;
        this.country = country;
        this.siret = siret;
        this.codeNAF = codeNAF;
        this.tvaIntra = tvaIntra;
        this.typeOperation = typeOperation;
        this.nb_lines = nb_lines;
        this.timestampGDH = timestampGDH;
        this.ticket = ticket;
        this.header = header;
        this.footr = footer;
        this.signature = signature;
        this.statutTicket = statutTicket;
        this.grandTotalTicket = grandTotalTicket;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumDoc() {
        return numDoc;
    }

    public void setNumDoc(String numDoc) {
        this.numDoc = numDoc;
    }

    public String getVersionSoft() {
        // A null version, such as from a row with an empty column 3, is reported as the fixed
        // default. The stored field itself stays null.
        if (versionSoft == null) {
            return "4.1.76";
        }
        return versionSoft;
    }

    public void setVersionSoft(String versionSoft) {
        this.versionSoft = versionSoft;
    }

    public int getNbPrint() {
        return nbPrint;
    }

    public void setNbPrint(int nbPrint) {
        this.nbPrint = nbPrint;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getSiret() {
        return siret;
    }

    public void setSiret(String siret) {
        this.siret = siret;
    }

    public String getCodeNAF() {
        return codeNAF;
    }

    public void setCodeNAF(String codeNAF) {
        this.codeNAF = codeNAF;
    }

    public String getTvaIntra() {
        return tvaIntra;
    }

    public void setTvaIntra(String tvaIntra) {
        this.tvaIntra = tvaIntra;
    }

    public int getNb_lines() {
        return nb_lines;
    }

    public void setNb_lines(int nb_lines) {
        this.nb_lines = nb_lines;
    }

    public Date getTimestampGDH() {
        return timestampGDH;
    }

    public void setTimestampGDH(Date timestampGDH) {
        this.timestampGDH = timestampGDH;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getTypeOperation() {
        return typeOperation;
    }

    public void setTypeOperation(String typeOperation) {
        this.typeOperation = typeOperation;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getFootr() {
        return footr;
    }

    public void setFootr(String footr) {
        this.footr = footr;
    }

    /**
     * Maps 20 columns positionally: 1 to 12 identity and issuer data, 13 timestamp, 14 operation
     * type, 15 line count, 16 to 18 ticket, header and footer text, 19 status, 20 signature.
     * Reordering the query columns silently swaps fields of the same type.
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new EnteteInfo(
                        dr.getString(1),  //tikc.id
                        dr.getString(2),  //numeroDoc
                        dr.getString(3),  //version_soft
                        dr.getInt(4),     //nb_print
                        dr.getString(5),  //company
                        dr.getString(6),  //address
                        dr.getString(7),  //zip_code
                        dr.getString(8),  //city
                        dr.getString(9),  //country
                        dr.getString(10), //siret
                        dr.getString(11), //code_naf
                        dr.getString(12), //tva_intra
                        dr.getTimestamp(13),
                        dr.getString(14),
                        dr.getInt(15),
                        dr.getString(16),
                        dr.getString(17),
                        dr.getString(18),
                        dr.getString(19),
                        dr.getString(20)
                );
            }
        };
    }

    /**
     * Same first 20 columns as getSerializerRead. Columns 21 to 30 are passed in order to
     * GrandTotalTicket's constructor, so the query must supply them in exactly that order.
     */
    public static SerializerRead getSerializerReadWithGrandTotal() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new EnteteInfo(
                        dr.getString(1),  //tikc.id
                        dr.getString(2),  //numeroDoc
                        dr.getString(3),  //version_soft
                        dr.getInt(4),     //nb_print
                        dr.getString(5),  //company
                        dr.getString(6),  //address
                        dr.getString(7),  //zip_code
                        dr.getString(8),  //city
                        dr.getString(9),  //country
                        dr.getString(10), //siret
                        dr.getString(11), //code_naf
                        dr.getString(12), //tva_intra
                        dr.getTimestamp(13),
                        dr.getString(14),
                        dr.getInt(15),
                        dr.getString(16),
                        dr.getString(17),
                        dr.getString(18),
                        dr.getString(19),
                        dr.getString(20),
                        new GrandTotalTicket(dr.getString(21),
                                dr.getString(22),
                                dr.getTimestamp(23),
                                dr.getDouble(24),
                                dr.getDouble(25),
                                dr.getString(26),
                                dr.getDouble(27),
                                dr.getDouble(28),
                                dr.getDouble(29),
                                dr.getString(30)
                        ));
            }
        };
    }

    public String getStatutTicket() {
        return statutTicket;
    }

    public void setStatutTicket(String statutTicket) {
        this.statutTicket = statutTicket;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public GrandTotalTicket getGrandTotalTicket() {
        return grandTotalTicket;
    }

    /**
     * Builds "code:cents" parts for each non-zero tax amount of the grand total, joined by "|". It
     * then appends the grand total's cumul in cents, the formatted header timestamp, numDoc and
     * typeOperation. Throws NullPointerException when no grand total is attached.
     */
    public String getEmprinteWithoutPreviousSignature() {

        double tva5 = grandTotalTicket.getTva5();
        double tva10 = grandTotalTicket.getTva10();
        double tva20 = grandTotalTicket.getTva20();

        StringBuilder ticketEmprinte = new StringBuilder();
        // Unlike the period archive fingerprint, this test is != 0.0, so negative amounts are
        // kept. For example, tva5 -1.2 and tva20 3 give "0550:-120|2000:300", and tva10 is
        // skipped.
        if (tva5 != 0.0) {
            ticketEmprinte.append("0550").append(":").append(Math.round(tva5 *100));
        }

        if (tva10 != 0.0) {
            if (tva5 != 0.0) {
                ticketEmprinte.append("|").append("1000").append(":").append(Math.round(tva10 *100));
            } else {
                ticketEmprinte.append("1000").append(":").append(Math.round(tva10 *100));
            }
        }

        if (tva20 != 0.0) {
            if (tva5 != 0.0 || tva10 != 0.0) {
                ticketEmprinte.append("|").append("2000").append(":").append(Math.round(tva20 *100));
            }else {
                ticketEmprinte.append("2000").append(":").append(Math.round(tva20 *100));
            }
        }
        // Math.round on amount*100 converts to whole cents, rounding half up. For example, a cumul
        // of 12.345 becomes 1235 only if the double product is at least 1234.5.
        ticketEmprinte.append(",").append( Math.round(grandTotalTicket.getCumul() * 100));
        ticketEmprinte.append(",").append(DateUtils.SDF_DATE_SIGNATURE.format(getTimestampGDH()));
        // A null numDoc or typeOperation is written as the text "null" rather than causing an
        // error.
        ticketEmprinte.append(",").append(numDoc);
        ticketEmprinte.append(",").append(typeOperation);

        return ticketEmprinte.toString();
    }

    /**
     * Reads the versionSoft field directly, so a null version prints as "null" here even though
     * getVersionSoft returns the default. The grand total is printed through its own toString.
     */
    public String getObjectAsString() {
        return  "Ticket{" +
                "id=" + id +
                ", numDoc=" + numDoc +
                ", versionSoft=" + versionSoft +
                ", nbPrint=" + nbPrint +
                ", company=" + company +
                ", address=" + address +
                ", zipCode=" + zipCode +
                ", city=" + city +
                ", country=" + country +
                ", siret=" + siret +
                ", codeNAF=" + codeNAF +
                ", tvaIntra=" + tvaIntra +
                ", typeOperation=" + typeOperation +
                ", nb_lines=" + nb_lines +
                ", timestampGDH=" + timestampGDH +
                ", ticket=" + ticket +
                ", header=" + header +
                ", footr=" + footr +
                ", statutTicket=" + statutTicket +
                ", signature=" + signature +
                ", grandTotalTicket=" + grandTotalTicket +
                '}';
    }
}
