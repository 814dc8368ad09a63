package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * Supplément (groupe d'options) d'un produit (table SUPPLEMENT).
 */
public class SupplementProduct {

	private int printer;

	public SupplementProduct(int printer) {
		this.printer = printer;
	}

	public int getPrinter() {
		return printer;
	}

	/** Follows DataLogicProduct.getSupplementByID: S.id, S.name, ..., COALESCE(S.printer, -1) (16th). */
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				return new SupplementProduct(ReadUtils.i(dr.getInt(16)));
			}
		};
	}
}
