/*
 * Holds one row of the divers ranking: lines with TICKETLINES.DIVERS = 1, grouped by line name in
 * DataLogicStats.getRankItemDivers.
 */
package com.telvozo.models;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.pos.ticket.ReadUtils;

/**
 * Quantité vendue et chiffre d'affaires d'un article "divers" (hors catalogue).
 */
public class RankProductDiver {

	private String name;
	private double quantity;
	private double turnover;

	public RankProductDiver(String name, double quantity, double turnover) {
		this.name = name;
		this.quantity = quantity;
		this.turnover = turnover;
	}

	public String getName() {
		return name;
	}

	public double getQuantity() {
		return quantity;
	}

	public double getTurnover() {
		// Unlike RankProduct and RankCategory, the turnover is returned as a raw double, leaving
		// the formatting to the caller.
		return turnover;
	}

	// columns: NAME, QUANTITY, TURNOVER
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				// Reads L.NAME, SUM(L.UNITS) and SUM(L.UNITS * L.PRICE) from columns 1 to 3.
				return new RankProductDiver(dr.getString(1), ReadUtils.d(dr.getDouble(2)), ReadUtils.d(dr.getDouble(3)));
			}
		};
	}
}
