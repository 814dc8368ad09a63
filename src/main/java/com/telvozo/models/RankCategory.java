/*
 * Holds one row of the category ranking: id, name and turnover from its SerializerRead, plus the
 * product rankings attached afterwards with setRankProducts. The turnover stays a double and
 * becomes text only in getTurnover.
 */
package com.telvozo.models;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.pos.ticket.ReadUtils;
import com.telvozo.pos.util.AppVarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Chiffre d'affaires d'une catégorie et de ses produits sur une période.
 */
public class RankCategory {

	private int id;
	private String name;
	private double turnover;
	/**
	 * Starts empty, so getRankProducts returns a list even before any setRankProducts call.
	 */
	private List<RankProduct> rankProducts = new ArrayList<>();

	public RankCategory(int id, String name, double turnover) {
		this.id = id;
		this.name = name;
		this.turnover = turnover;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTurnover() {
		// Returns the turnover as text built by AppVarUtils.printPrice, not as a number.
		return AppVarUtils.printPrice(turnover);
	}

	public List<RankProduct> getRankProducts() {
		return rankProducts;
	}

	public void setRankProducts(List<RankProduct> rankProducts) {
		this.rankProducts = rankProducts;
	}

	// columns: ID, NAME, TURNOVER
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				// Columns follow DataLogicStats.getRankCategories: C.ID, C.NAME, then SUM(L.UNITS
				// * L.PRICE).
				return new RankCategory(ReadUtils.i(dr.getInt(1)), dr.getString(2), ReadUtils.d(dr.getDouble(3)));
			}
		};
	}
}
