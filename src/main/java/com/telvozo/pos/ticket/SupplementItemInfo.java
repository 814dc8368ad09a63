/*
 * Ingredient or supplement element identified only by its name, read from column 2 of a
 * supplement-item row. It is Serializable because ticket lines, which are serialized, hold lists
 * of these items.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

import java.io.Serializable;

/**
 * Ingrédient / élément de supplément (table SUPPLEMENT_ITEM).
 */
public class SupplementItemInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;

	public SupplementItemInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Follows DataLogicProduct.requestSuppItem: S.id, S.name, S.price, ..., S.id_supplement (9th), ... */
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				// The other columns, including the supplement id, are ignored. A NULL name stays
				// null.
				return new SupplementItemInfo(dr.getString(2));
			}
		};
	}
}
