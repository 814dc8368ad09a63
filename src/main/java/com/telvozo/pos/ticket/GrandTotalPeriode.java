/*
 * Holds one row of the GRAND_TOTAL_PERIODE table: running totals, three per-rate amounts, a
 * signature and a period type, loaded from a query result by getSerializerRead.
 * getEmprinteWithoutPreviousSignature builds the fingerprint text from the amounts, cumul,
 * timestamp and id, and getSignature and getIdAndTable override Signed. The id is read as digits
 * by position (year in 0-3, month in 4-5, day from 6 on). The display methods and
 * getYear/getMonth/getDay rely on that layout, and typePeriode chooses how much of it is shown.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.pos.util.DateUtils;
import com.telvozo.pos.util.Signed;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * Classe de modélisation instance de la table GRAND_TOTAL_PERIODE.
 *
 */
public class GrandTotalPeriode extends Signed {

	private String id;
	private double cumul;
	private double cumulPerpetual;
	private double tva5;
	private double tva10;
	private double tva20;
	private String signature;
	/**
	 * j=Journaliere, m=Mensuelle, a=Annuelle
	 */
	private String typePeriode;

	/**
	 * Formatted into the fingerprint with DateUtils.SDF_DATE_SIGNATURE, but not written by
	 * toString.
	 */
	private Date timestampGDH;

	public String getTypePeriode() {
		return typePeriode;
	}

	public void setTypePeriode(String typePeriode) {
		this.typePeriode = typePeriode;
	}

	public Date getTimestampGDH() { return timestampGDH; }

	public void setTimestampGDH(Date timestampGDH) { this.timestampGDH = timestampGDH; }

	@Override
	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public GrandTotalPeriode(String id, double cumul, double cumulPerpetual, double tva5, double tva10, double tva20, String signature, String typePeriode, Date timestampGDH) {
		this.id = id;
		this.cumul = cumul;
		this.cumulPerpetual = cumulPerpetual;
		this.tva5 = tva5;
		this.tva10 = tva10;
		this.tva20 = tva20;
		this.signature = signature;
		this.typePeriode = typePeriode;
		this.timestampGDH = timestampGDH;
	}

	public GrandTotalPeriode() {
		super();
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

	/**
	 * Comma-separated values in field order, leaving out typePeriode and timestampGDH; a null id
	 * makes the StringBuilder constructor throw NullPointerException.
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder(id);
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
		builder.append(signature);
		return builder.toString();
	}

	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			// Columns 1 to 9 are read by position, so the query must select id, cumul,
			// cumulPerpetual, tva5, tva10, tva20, signature, typePeriode and the timestamp in that
			// order.
			public Object readValues(DataRead dr) throws BasicException {
				return new GrandTotalPeriode(dr.getString(1), dr.getDouble(2),
						dr.getDouble(3), dr.getDouble(4), dr.getDouble(5),
						dr.getDouble(6), dr.getString(7), dr.getString(8), dr.getTimestamp(9));
			}
		};
	}

	public String getEntete() {
		// Header names come from reflection over the declared fields, so adding or renaming a
		// field changes the header; the JVM does not promise any particular order for
		// getDeclaredFields.
		Field[] fields = GrandTotalPeriode.class.getDeclaredFields();
		StringBuilder builder = new StringBuilder();
		int i = 0;
		for (Field field : fields) {
			if (i != 0) {
				builder.append(",");
			}
			builder.append(field.getName());
			i++;
		}
		return builder.toString();
	}

	public String getEmprinteWithoutPreviousSignature() {
		StringBuilder builderEmprinteGrandPeriode = new StringBuilder();
		// Only strictly positive amounts are written, each as its code followed by the amount in
		// cents rounded to the nearest unit; a '|' goes before an entry only when an earlier entry
		// was written.
		if (tva5 > 0.0){
			builderEmprinteGrandPeriode.append("0550:").append(Math.round(tva5 * 100));
		}

		if (tva10 > 0.0){
			if (tva5 > 0.0){
				builderEmprinteGrandPeriode.append("|1000:").append(Math.round(tva10 * 100));
			} else {
				builderEmprinteGrandPeriode.append("1000:").append(Math.round(tva10 * 100));
			}
		}

		if (tva20 > 0.0){
			if (tva5 > 0.0 || tva10 > 0.0){
				builderEmprinteGrandPeriode.append("|2000:").append(Math.round(tva20 * 100));
			} else {
				builderEmprinteGrandPeriode.append("2000:").append(Math.round(tva20 * 100));
			}
		}
		// E.g. tva5=0, tva10=1.5, tva20=2.0, cumul=12.34 gives "1000:150|2000:200,1234," then the
		// formatted timestamp and the id; with no positive amount the string starts with the
		// comma.
		builderEmprinteGrandPeriode.append(",").append(Math.round(cumul * 100.))
				.append(",").append(DateUtils.SDF_DATE_SIGNATURE.format(getTimestampGDH()))
				.append(",").append(id);
		return builderEmprinteGrandPeriode.toString();
	}

	@Override
	public String getIdAndTable() {
		return "GRAND_TOTAL_PERIODE identifie par "+ getId();
	}

	public String displayTypePeriode(){
		// A null typePeriode makes the switch throw NullPointerException; unknown codes give an
		// empty string.
		switch (typePeriode){
			case "j":
				return "Cloture journalière";
			case "m":
				return "Cloture mensuel";
			case "a":
				return "Cloture d'exercice";
			default:
				return "";
		}
	}

	public String displayPeriodeName(){
		switch (typePeriode){
			case "j":
				// For a day period the id's digits are rearranged into day-month-year; an id
				// shorter than 6 characters makes substring throw StringIndexOutOfBoundsException.
				return "Le " + id.substring(6) + "-" + id.substring(4,6) + "-" + id.substring(0,4);
			case "m":
				return "Le mois " + id.substring(4,6) + "-" + id.substring(0,4);
			case "a":
				return "L'année " +id.substring(0,4);
			default:
				return "";
		}
	}

	public int getYear() {
		// Throws NumberFormatException if these positions are not digits, and
		// StringIndexOutOfBoundsException if id is too short; getMonth and getDay behave the same.
		return Integer.valueOf(id.substring(0, 4));
	}

	public int getMonth() {
		return Integer.valueOf(id.substring(4, 6));
	}

	public int getDay() {
		return Integer.valueOf(id.substring(6));
	}

}
