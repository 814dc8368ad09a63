/*
 * Holds a voucher's amount, used flag, expiry date, bar code and origin. The serializer builds one
 * from the six columns of a query row and leaves ticket null.
 */
package com.telvozo.beans;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.pos.ticket.ReadUtils;

import java.util.Date;

/**
 * Avoir (bon d'achat) émis pour un ticket (table TICKET_AVOIR).
 */
public class TicketAvoir {

	/**
	 * Static, so one value is shared by all instances and set through setLastId.
	 */
	private static int lastId;
	private int id;
	private double amount;
	private boolean used;
	private Date expirationDate;
	private String barCode;
	private String origin;
	private String ticket;

	public TicketAvoir(int id, double amount, boolean used, Date expirationDate, String barCode, String origin, String ticket) {
		this.id = id;
		this.amount = amount;
		this.used = used;
		this.expirationDate = expirationDate;
		this.barCode = barCode;
		this.origin = origin;
		this.ticket = ticket;
	}

	public static void setLastId(int lastId) {
		TicketAvoir.lastId = lastId;
	}

	public int getId() {
		return id;
	}

	public double getAmount() {
		return amount;
	}

	public boolean isUsed() {
		return used;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public String getBarCode() {
		return barCode;
	}

	public String getOrigin() {
		return origin;
	}

	public String getTicket() {
		return ticket;
	}

	/** Follows DataLogicOrder.RequestAvoirQuery: ID, AMOUNT, USED, EXPIRATION_DATE, BAR_CODE, ORIGIN. */
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				// ReadUtils.i, d and b turn the read column values into int, double and boolean.
				// The ticket column isn't part of the query, so it is null.
				return new TicketAvoir(ReadUtils.i(dr.getInt(1)), ReadUtils.d(dr.getDouble(2)), ReadUtils.b(dr.getBoolean(3)),
						dr.getTimestamp(4), dr.getString(5), dr.getString(6), null);
			}
		};
	}
}
