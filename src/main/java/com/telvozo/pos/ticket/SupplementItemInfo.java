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
	private int id;
	private String name;
	private double price;
	private int idSupplement;

	public SupplementItemInfo(int id, String name, double price, int idSupplement) {
		this.id = id;
		this.name = name;
		this.price = price;
		this.idSupplement = idSupplement;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getPrice() {
		return price;
	}

	public int getIdSupplement() {
		return idSupplement;
	}

	/** Follows DataLogicProduct.requestSuppItem: S.id, S.name, S.price, ..., S.id_supplement (9th), ... */
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				return new SupplementItemInfo(ReadUtils.i(dr.getInt(1)), dr.getString(2), ReadUtils.d(dr.getDouble(3)),
						ReadUtils.i(dr.getInt(9)));
			}
		};
	}
}
