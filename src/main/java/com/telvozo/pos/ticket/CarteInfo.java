package com.telvozo.pos.ticket;

import com.telvozo.data.loader.SerializerRead;

/**
 * Carte (menu) de produits (table CARTE).
 */
public class CarteInfo {

	// columns: id, name, sizeCarte, removed (DataLogicProduct.getCarteById)
	public static SerializerRead getSerializerRead() {
		return dr -> new CarteInfo();
	}
}
