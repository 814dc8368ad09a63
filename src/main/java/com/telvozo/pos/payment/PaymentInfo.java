/*
 * Holds one payment of a ticket, that is the payment mode's name, the amount due and the amount
 * tendered, as read from a three-column row by its serializer; the tendered amount can be
 * formatted with the shared currency format.
 */
package com.telvozo.pos.payment;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.format.Formats;
import com.telvozo.pos.ticket.ReadUtils;

import java.io.Serializable;

/**
 * Paiement d'un ticket : mode, montant dû et montant remis.
 */
public class PaymentInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private double total;
	private double tendered;

	public PaymentInfo(String name, double total, double tendered) {
		this.name = name;
		this.total = total;
		this.tendered = tendered;
	}

	public String getName() {
		return name;
	}

	public double getTotal() {
		return total;
	}

	public double getTendered() {
		return tendered;
	}

	public String printTendered() {
		return Formats.CURRENCY.formatValue(tendered);
	}

	// columns: PAYMENT, TOTAL, TENDERED
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				// Columns are read by position 1 to 3, so the query must select payment name,
				// total and tendered in that order.
				return new PaymentInfo(dr.getString(1), ReadUtils.d(dr.getDouble(2)), ReadUtils.d(dr.getDouble(3)));
			}
		};
	}
}
