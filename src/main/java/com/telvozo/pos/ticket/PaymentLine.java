/*
 * Amount collected for one payment type, read from a row of type name and total.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * Total encaissé pour un mode de paiement.
 */
public class PaymentLine {

	/**
	 * Both fields are fixed at construction, because the class has no setters.
	 */
	private String m_PaymentType;
	private double m_PaymentValue;

	public PaymentLine(String paymentType, double paymentValue) {
		m_PaymentType = paymentType;
		m_PaymentValue = paymentValue;
	}

	public String getM_PaymentType() {
		return m_PaymentType;
	}

	public double getM_PaymentValue() {
		return m_PaymentValue;
	}

	// columns: PAYMENT, TOTAL
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				// A NULL total becomes 0.0, while a NULL type stays null.
				return new PaymentLine(dr.getString(1), ReadUtils.d(dr.getDouble(2)));
			}
		};
	}
}
