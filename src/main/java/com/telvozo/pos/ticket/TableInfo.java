package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

import java.io.Serializable;

/**
 * Table du restaurant d'un ticket.
 */
public class TableInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private int number;

	public TableInfo(int id, int number) {
		this.id = id;
		this.number = number;
	}

	public int getId() {
		return id;
	}

	public int getNumber() {
		return number;
	}

	// columns: ID, NUMBER
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				return new TableInfo(ReadUtils.i(dr.getInt(1)), ReadUtils.i(dr.getInt(2)));
			}
		};
	}
}
