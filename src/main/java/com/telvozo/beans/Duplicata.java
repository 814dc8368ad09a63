/*
 * Records a document reprint. The five-argument constructor builds a new record stamped with the
 * current time. The serializer rebuilds a stored row and then fills the id, reprint count and
 * date, which the constructor cannot set. getEntete and toString give a CSV header and line with
 * the same column order.
 */
package com.telvozo.beans;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.pos.ticket.ReadUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Réimpression (duplicata) d'un document (table DUPLICATA).
 */
public class Duplicata {

	private int id;
	private int ticketId;
	private String ticket;
	private String type;
	private String userId;
	private int numDoc;
	private long impression_Number;
	private Date date;

	public Duplicata() {
	}

	public Duplicata(int ticketId, String ticket, String type, String userId, Integer numDoc) {
		this.ticketId = ticketId;
		this.ticket = ticket;
		this.type = type;
		this.userId = userId;
		// A null document number is stored as 0.
		this.numDoc = numDoc == null ? 0 : numDoc;
		this.date = new Date();
	}

	public int getTicketId() {
		return ticketId;
	}

	public String getTicket() {
		return ticket;
	}

	public String getType() {
		return type;
	}

	public String getUserId() {
		return userId;
	}

	public int getNumDoc() {
		return numDoc;
	}

	public long getImpression_Number() {
		return impression_Number;
	}

	public void setImpression_Number(long impression_Number) {
		this.impression_Number = impression_Number;
	}

	public Date getDate() {
		return date;
	}

	/**
	 * Lists the columns in the same order toString writes them, so the two form one CSV table.
	 */
	public String getEntete() {
		return "id,ticketId,ticket,type,userId,numDoc,impression_Number,date";
	}

	@Override
	public String toString() {
		// An unsaved record shows id 0, and a missing date gives an empty last field.
		return id + "," + ticketId + "," + ticket + "," + type + "," + userId + "," + numDoc + "," + impression_Number
				+ "," + (date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
	}

	// columns: ID, TICKET_ID, TICKET, TYPE, USER_ID, NUM_DOC, IMPRESSION_NUMBER, DATENEW
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				Duplicata d = new Duplicata(ReadUtils.i(dr.getInt(2)), dr.getString(3), dr.getString(4), dr.getString(5), dr.getInt(6));
				// The id, count and stored date are set after the constructor, which would
				// otherwise stamp the current time.
				d.id = ReadUtils.i(dr.getInt(1));
				d.impression_Number = ReadUtils.i(dr.getInt(7));
				d.date = dr.getTimestamp(8);
				return d;
			}
		};
	}
}
