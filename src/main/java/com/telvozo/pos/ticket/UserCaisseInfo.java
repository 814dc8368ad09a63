/*
 * Carries one employee's name and turnover total, read from a row of ID, NAME, TOTAL. printTotal
 * turns the total into currency text through Formats.CURRENCY.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.format.Formats;

/**
 * Chiffre d'affaires d'un employé.
 */
public class UserCaisseInfo {

	private String name;
	private double total;

	public UserCaisseInfo(String name, double total) {
		this.name = name;
		this.total = total;
	}

	public String getName() {
		return name;
	}

	public double getTotal() {
		return total;
	}

	public String printTotal() {
		return Formats.CURRENCY.formatValue(total);
	}

	// columns: ID, NAME, TOTAL
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				// Column 1, the id, is never read: only the name in column 2 and the total in
				// column 3 are kept.
				return new UserCaisseInfo(dr.getString(2), ReadUtils.d(dr.getDouble(3)));
			}
		};
	}
}
