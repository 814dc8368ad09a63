/*
 * Holds one row of the product ranking within a category, the name, units sold and turnover, built
 * by its SerializerRead from the rows of DataLogicStats.getRankItems.
 */
package com.telvozo.models;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.pos.ticket.ReadUtils;
import com.telvozo.pos.util.AppVarUtils;

/**
 * Quantité vendue et chiffre d'affaires d'un produit sur une période.
 */
public class RankProduct {

	private String name;
	private double quantity;
	private double turnover;

	public RankProduct(String name, double quantity, double turnover) {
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

	public String getTurnover() {
		// The turnover comes out as text from AppVarUtils.printPrice, while the quantity stays a
		// double.
		return AppVarUtils.printPrice(turnover);
	}

	// columns: ID, NAME, QUANTITY, TURNOVER
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				// Column 1, P.ID, is not kept; the name, units and turnover come from columns 2 to
				// 4.
				return new RankProduct(dr.getString(2), ReadUtils.d(dr.getDouble(3)), ReadUtils.d(dr.getDouble(4)));
			}
		};
	}
}
