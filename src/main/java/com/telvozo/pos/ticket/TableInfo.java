/*
 * Restaurant table of a ticket, identified only by its number, read from column 2 of the row; the
 * row's id column is skipped. It is Serializable because TicketInfo keeps it in a field.
 */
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
	private int number;

	public TableInfo(int number) {
		this.number = number;
	}

	public int getNumber() {
		return number;
	}

	// columns: ID, NUMBER
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				// A NULL number becomes 0.
				return new TableInfo(ReadUtils.i(dr.getInt(2)));
			}
		};
	}
}
