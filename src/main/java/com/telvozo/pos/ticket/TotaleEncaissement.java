/*
 * Holds the total collected for one payment mode and writes it as a CSV line that matches the
 * "payment,total" header from getEntete. The static reader builds one instance from a database
 * row.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * Total encaissé d'une période pour un mode de paiement (archive).
 */
public class TotaleEncaissement {

	private String payment;
	private double total;

	public TotaleEncaissement() {
	}

	public TotaleEncaissement(String payment, double total) {
		this.payment = payment;
		this.total = total;
	}

	public String getEntete() {
		return "payment,total";
	}

	@Override
	public String toString() {
		// The total uses Java's default double text, so a total of 12.5 gives "CB,12.5" and a
		// total of 10 gives "CB,10.0".
		return payment + "," + total;
	}

	// columns: PAYMENT, TOTAL
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				// Columns are 1-based: column 1 is the payment mode and column 2 is the total,
				// which passes through ReadUtils.d.
				return new TotaleEncaissement(dr.getString(1), ReadUtils.d(dr.getDouble(2)));
			}
		};
	}
}
