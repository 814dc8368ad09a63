/*
 * Holds one row of the GRAND_TOTAL table: document number, timestamp, running totals, a ticket
 * string, three per-rate amounts and a signature, loaded by column position through
 * getSerializerRead. getEmprinteWithoutPreviousSignature turns the amounts, cumul, timestamp and
 * num_doc into the fingerprint text, and getSignature and getIdAndTable override Signed. getEntete
 * and toString give a comma-separated header and row.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.pos.util.DateUtils;
import com.telvozo.pos.util.Signed;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Classe de modélisation instance de la table GRAND_TOTAL
 *
 */
public class GrandTotalTicket extends Signed {

	private String id;
	private String num_doc;
	private Date timestampGDH;
	private double cumul;
	private double cumulPerpetual;
	private String ticket;
	private double tva5;
	private double tva10;
	private double tva20;
	private String signature;

	public String getNum_doc() {
		return num_doc;
	}

	public void setNum_doc(String num_doc) {
		this.num_doc = num_doc;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	@Override
	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public GrandTotalTicket(String id, String num_doc, Date timestampGDH, double cumul, double cumulPerpetual, String ticket, double tva5, double tva10, double tva20, String signature) {
		this.id = id;
		this.num_doc = num_doc;
		this.timestampGDH = timestampGDH;
		this.cumul = cumul;
		this.cumulPerpetual = cumulPerpetual;
		this.ticket = ticket;
		this.tva5 = tva5;
		this.tva10 = tva10;
		this.tva20 = tva20;
		this.signature = signature;
	}

	public GrandTotalTicket() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getTimestampGDH() {
		return timestampGDH;
	}

	public void setTimestampGDH(Date timestampGDH) {
		this.timestampGDH = timestampGDH;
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
	 * Building the SimpleDateFormat inside the call avoids sharing that non-thread-safe class
	 * between threads; values follow the constructor's argument order.
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder(id);
		builder.append(",");
		builder.append(num_doc);
		builder.append(",");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		builder.append(format.format(timestampGDH));
		builder.append(",");
		builder.append(cumul);
		builder.append(",");
		builder.append(cumulPerpetual);
		builder.append(",");
		builder.append(ticket);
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
			public Object readValues(DataRead dr) throws BasicException {
				// Columns 1 to 10 are read by position and must come in the constructor's argument
				// order: id, num_doc, timestamp, cumul, cumulPerpetual, ticket, tva5, tva10,
				// tva20, signature.
				return new GrandTotalTicket(dr.getString(1), dr.getString(2),
						dr.getTimestamp(3), dr.getDouble(4), dr.getDouble(5),
						dr.getString(6), dr.getDouble(7), dr.getDouble(8),
						dr.getDouble(9), dr.getString(10));
			}
		};
	}

	public String getEntete() {
		// Header names come from reflection over the declared fields, so adding or renaming a
		// field changes the header, and their order is whatever getDeclaredFields returns.
		Field[] fields = GrandTotalTicket.class.getDeclaredFields();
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
		StringBuilder builderEmprinteGrandTotal = new StringBuilder("");
		// Unlike the period fingerprint, any non-zero amount is written, so negative amounts
		// appear with a minus sign; each is the code plus the amount in cents, with '|' only after
		// an earlier entry.
		if (tva5 != 0.0){
			builderEmprinteGrandTotal.append("0550:").append(Math.round(tva5 * 100));
		}

		if (tva10 != 0.0){
			if (tva5 != 0.0){
				builderEmprinteGrandTotal.append("|1000:").append(Math.round(tva10 * 100));
			} else {
				builderEmprinteGrandTotal.append("1000:").append(Math.round(tva10 * 100));
			}
		}

		if (tva20 != 0.0){
			if (tva5 != 0.0 || tva10 != 0.0){
				builderEmprinteGrandTotal.append("|2000:").append(Math.round(tva20 * 100));
			} else {
				builderEmprinteGrandTotal.append("2000:").append(Math.round(tva20 * 100));
			}
		}
		// E.g. tva5=-1.0, tva10=0, tva20=3.456, cumul=2.456 gives "0550:-100|2000:346,246," then
		// the formatted timestamp and num_doc; the id is not part of this fingerprint.
		builderEmprinteGrandTotal.append(",").append(Math.round(cumul * 100.))
				.append(",").append(DateUtils.SDF_DATE_SIGNATURE.format(getTimestampGDH())).append(",").append(num_doc);
		return builderEmprinteGrandTotal.toString();
	}

	@Override
	public String getIdAndTable() {
		return "GRAND_TOTAL identifie par "+ getId();
	}

}
