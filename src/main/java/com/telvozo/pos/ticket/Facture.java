/*
 * Invoice record holding its totals, one amount per tax rate and a signature, read from a row by
 * position. It produces three text forms: a CSV header from getEntete, a matching CSV row from
 * toString, and a signing fingerprint that leaves out any previous signature.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.pos.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Facture signée et chaînée (table FACTURES).
 */
public class Facture {

	private String id;
	private String num_doc;
	private String ticket;
	private Date timestampGDH;
	private double totalHT;
	private double totalTTC;
	private double tva5;
	private double tva10;
	private double tva20;
	private String signature;

	public Facture() {
	}

	public Facture(String id, String num_doc, String ticket, Date timestampGDH, double totalHT, double totalTTC,
			double tva5, double tva10, double tva20, String signature) {
		this.id = id;
		this.num_doc = num_doc;
		this.ticket = ticket;
		this.timestampGDH = timestampGDH;
		this.totalHT = totalHT;
		this.totalTTC = totalTTC;
		this.tva5 = tva5;
		this.tva10 = tva10;
		this.tva20 = tva20;
		this.signature = signature;
	}

	public String getId() {
		return id;
	}

	public String getSignature() {
		return signature;
	}

	/**
	 * The column order here must match the order in toString, so that each exported row lines up
	 * with this header.
	 */
	public String getEntete() {
		return "id,num_doc,ticket,timestampGDH,totalHT,totalTTC,tva5,tva10,tva20,signature";
	}

	@Override
	public String toString() {
		// A null timestamp prints as an empty field, while null text fields print as "null".
		// Doubles are printed through Double.toString.
		return id + "," + num_doc + "," + ticket + ","
				+ (timestampGDH == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timestampGDH)) + ","
				+ totalHT + "," + totalTTC + "," + tva5 + "," + tva10 + "," + tva20 + "," + signature;
	}

	/** Same form as GrandTotalTicket's, with the total TTC of the invoice. */
	public String getEmprinteWithoutPreviousSignature() {
		// Each nonzero tax amount is written as a fixed code, a colon and the amount in cents, and
		// these entries are joined by "|". Then come the total in cents, the date in signature
		// format and the document number, separated by commas. For tva5 0, tva10 1.5, tva20 0 and
		// totalTTC 16.5 this gives "1000:150,1650,<date>,<num_doc>".
		StringBuilder builder = new StringBuilder();
		if (tva5 != 0.0) {
			builder.append("0550:").append((long) (tva5 * 100));
		}
		if (tva10 != 0.0) {
			builder.append(builder.length() > 0 ? "|" : "").append("1000:").append((long) (tva10 * 100));
		}
		if (tva20 != 0.0) {
			builder.append(builder.length() > 0 ? "|" : "").append("2000:").append((long) (tva20 * 100));
		}
		// The long cast truncates toward zero, so fractions of a cent are dropped rather than
		// rounded.
		builder.append(",").append((long) (totalTTC * 100)).append(",")
				.append(DateUtils.SDF_DATE_SIGNATURE.format(timestampGDH)).append(",").append(num_doc);
		return builder.toString();
	}

	// columns: ID, NUM_DOC, TICKET, DATENEW, TOTAL_HT, TOTAL_TTC, TVA5, TVA10, TVA20, SIGNATURE
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				return new Facture(dr.getString(1), dr.getString(2), dr.getString(3), dr.getTimestamp(4),
						ReadUtils.d(dr.getDouble(5)), ReadUtils.d(dr.getDouble(6)), ReadUtils.d(dr.getDouble(7)),
						ReadUtils.d(dr.getDouble(8)), ReadUtils.d(dr.getDouble(9)), dr.getString(10));
			}
		};
	}
}
