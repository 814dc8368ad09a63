package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * Supplément (groupe d'options) d'un produit (table SUPPLEMENT).
 */
public class SupplementProduct {

	private int id;
	private String name;
	private int printer;

	public SupplementProduct(int id, String name, int printer) {
		this.id = id;
		this.name = name;
		this.printer = printer;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getPrinter() {
		return printer;
	}

	/** Follows DataLogicProduct.getSupplementByID: S.id, S.name, ..., COALESCE(S.printer, -1) (16th). */
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				return new SupplementProduct(ReadUtils.i(dr.getInt(1)), dr.getString(2), ReadUtils.i(dr.getInt(16)));
			}
		};
	}
}
