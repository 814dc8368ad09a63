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
	private int id;
	private String name;
	private int printerID;

	public ProductTicket(int id, String name, int printerID) {
		this.id = id;
		this.name = name;
		this.printerID = printerID;
	}

	public int getId() {
		return id;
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
				Integer printer = dr.getInt(3);
				return new ProductTicket(ReadUtils.i(dr.getInt(1)), dr.getString(2), printer == null ? -1 : printer);
			}
		};
	}
}
