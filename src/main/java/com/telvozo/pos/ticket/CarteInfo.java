package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * Carte (menu) de produits (table CARTE).
 */
public class CarteInfo {

	private int id;
	private String name;
	private int sizeCarte;
	private boolean removed;

	public CarteInfo(int id, String name, int sizeCarte, boolean removed) {
		this.id = id;
		this.name = name;
		this.sizeCarte = sizeCarte;
		this.removed = removed;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getSizeCarte() {
		return sizeCarte;
	}

	public boolean isRemoved() {
		return removed;
	}

	// columns: id, name, sizeCarte, removed (DataLogicProduct.getCarteById)
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				return new CarteInfo(ReadUtils.i(dr.getInt(1)), dr.getString(2), ReadUtils.i(dr.getInt(3)),
						ReadUtils.b(dr.getBoolean(4)));
			}
		};
	}
}
