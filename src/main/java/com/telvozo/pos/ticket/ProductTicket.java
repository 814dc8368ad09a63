package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

import java.io.Serializable;

/**
 * Produit choisi dans un menu (ligne de ticket de type menu).
 */
public class ProductTicket implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private int printerID;

	public ProductTicket(String name, int printerID) {
		this.name = name;
		this.printerID = printerID;
	}

	public String getName() {
		return name;
	}

	public int getPrinterID() {
		return printerID;
	}

	// columns: ID, NAME, PRINTER (-1 when none)
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				return new ProductTicket(dr.getString(2), ReadUtils.n(dr.getInt(3)));
			}
		};
	}
}
