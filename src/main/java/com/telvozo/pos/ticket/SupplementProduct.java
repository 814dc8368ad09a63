package com.telvozo.pos.ticket;

import com.telvozo.data.loader.SerializerRead;

/**
 * Supplément (groupe d'options) d'un produit (table SUPPLEMENT).
 */
public class SupplementProduct {

	/** Follows DataLogicProduct.getSupplementByID: S.id, S.name, ..., COALESCE(S.printer, -1). */
	public static SerializerRead getSerializerRead() {
		return dr -> new SupplementProduct();
	}
}
