package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * Chiffre d'affaires d'une unité de temps (heure, jour ou mois selon l'index).
 */
public class TurnoverInfo {

	private Integer index;
	private Double turnover;

	public TurnoverInfo(Integer index, Double turnover) {
		this.index = index;
		this.turnover = turnover;
	}

	public Integer getIndex() {
		return index;
	}

	public Double getturnover() {
		return turnover;
	}

	// columns: INDEX, TOTAL
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				return new TurnoverInfo(ReadUtils.i(dr.getInt(1)), ReadUtils.d(dr.getDouble(2)));
			}
		};
	}
}
