package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * Carte (menu) de produits (table CARTE).
 */
public class CarteInfo {

	private int sizeCarte;

	public CarteInfo(int sizeCarte) {
		this.sizeCarte = sizeCarte;
	}

	public int getSizeCarte() {
		return sizeCarte;
	}

	// columns: id, name, sizeCarte, removed (DataLogicProduct.getCarteById)
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				return new CarteInfo(ReadUtils.i(dr.getInt(3)));
			}
		};
	}
}
