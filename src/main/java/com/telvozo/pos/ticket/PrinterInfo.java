/*
 * Printer or kitchen display with an id, a name and a network address, read by position from a
 * three-column row. The address is kept as one raw string, and this class never splits the host
 * from the port.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * Imprimante ou écran de cuisine, joint à l'adresse "hôte[:port]".
 */
public class PrinterInfo {

	private int id;
	private String name;
	private String ip;

	public PrinterInfo(int id, String name, String ip) {
		this.id = id;
		this.name = name;
		this.ip = ip;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIp() {
		return ip;
	}

	// columns: ID, NAME, IP
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				// A NULL id becomes 0 here, not the -1 that ReadUtils.n would give.
				return new PrinterInfo(ReadUtils.i(dr.getInt(1)), dr.getString(2), dr.getString(3));
			}
		};
	}
}
