/*
 * Product category built from a query row that holds its numeric id and its name.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * Catégorie de produits (table CATEGORIES).
 */
public class CategoryInfo {

	/**
	 * The id can change through setID, but the name is fixed once the object is built.
	 */
	private int ID;
	private String name;

	public CategoryInfo(int ID, String name) {
		this.ID = ID;
		this.name = name;
	}

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public String getName() {
		return name;
	}

	/** Follows DataLogicProduct.requestCategory: C.ID, C.NAME, ... */
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				// Only the first two columns are read. A NULL id becomes 0, while a NULL name
				// stays null.
				return new CategoryInfo(ReadUtils.i(dr.getInt(1)), dr.getString(2));
			}
		};
	}
}
