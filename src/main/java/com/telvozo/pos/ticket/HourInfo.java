/*
 * Turnover for one hour of the day, read from a two-column row of hour and total and handed to the
 * TurnoverInfo constructor.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * Chiffre d'affaires d'une heure de la journée.
 */
public class HourInfo extends TurnoverInfo {

	public HourInfo(int hour, double turnover) {
		super(hour, turnover);
	}

	// columns: HOUR, TOTAL
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				// A NULL hour or total becomes 0 through ReadUtils.
				return new HourInfo(ReadUtils.i(dr.getInt(1)), ReadUtils.d(dr.getDouble(2)));
			}
		};
	}
}
