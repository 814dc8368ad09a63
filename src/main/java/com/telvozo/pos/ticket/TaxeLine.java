/*
 * Per-tax totals of a report: the base before tax, the tax amount and the tax-inclusive total,
 * along with the tax's id and name. It is read from a five-column row. The three amounts can each
 * be overwritten with setters, and none is ever recomputed from the others.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * Totaux d'une taxe (TVA) : base HT, montant de taxe et TTC.
 */
public class TaxeLine {

	private String id;
	private String name;
	private double ht;
	private double tax;
	private double total;

	public TaxeLine(String id, String name, double ht, double tax, double total) {
		this.id = id;
		this.name = name;
		this.ht = ht;
		this.tax = tax;
		this.total = total;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getHt() {
		return ht;
	}

	public void setHt(double ht) {
		this.ht = ht;
	}

	public double getTax() {
		return tax;
	}

	public void setTax(double tax) {
		this.tax = tax;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	// columns: ID, NAME, HT, TAX, TOTAL
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				// NULL amounts become 0.0, while a NULL id or name stays null.
				return new TaxeLine(dr.getString(1), dr.getString(2), ReadUtils.d(dr.getDouble(3)),
						ReadUtils.d(dr.getDouble(4)), ReadUtils.d(dr.getDouble(5)));
			}
		};
	}
}
