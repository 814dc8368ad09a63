/*
 * Holds one cash-register session read from a database row: its id, whether it is open, its
 * opening and closing times, and the opening and closing float amounts. The serializer fills every
 * field except the closing user. Callers close a session through the setters for the open flag,
 * the close date, the closing float and the closing user.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

import java.util.Date;

/**
 * Caisse (table CAISSE) : ouverture, fermeture et fonds de caisse.
 */
public class CaisseInfo {

	private int id;
	private boolean ouverte;
	private Date dateOpen;
	private Date dateClose;
	private double fond_caisse;
	private double fond_close;
	/**
	 * Neither the constructor nor the serializer sets this, so it stays null until setUser_close
	 * is called.
	 */
	private UserInfo user_close;

	public CaisseInfo(int id, boolean ouverte, Date dateOpen, Date dateClose, double fond_caisse, double fond_close) {
		this.id = id;
		this.ouverte = ouverte;
		this.dateOpen = dateOpen;
		this.dateClose = dateClose;
		this.fond_caisse = fond_caisse;
		this.fond_close = fond_close;
	}

	public int getId() {
		return id;
	}

	public boolean isOuverte() {
		return ouverte;
	}

	public void setOuverte(boolean ouverte) {
		this.ouverte = ouverte;
	}

	public Date getDateOpen() {
		return dateOpen;
	}

	public Date getDateClose() {
		return dateClose;
	}

	public void setDateClose(Date dateClose) {
		this.dateClose = dateClose;
	}

	public double getFond_caisse() {
		return fond_caisse;
	}

	public double getFond_close() {
		return fond_close;
	}

	public void setFond_close(double fond_close) {
		this.fond_close = fond_close;
	}

	public void setUser_close(UserInfo user_close) {
		this.user_close = user_close;
	}

	// columns: ID, TOKEN, OUVERTE, DATE_OPEN, DATE_CLOSE, FOND_CAISSE, FOND_CLOSE
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				// Column 2 (TOKEN) is skipped. ReadUtils turns a NULL id or amount into 0 and a
				// NULL open flag into false, while NULL timestamps stay null.
				return new CaisseInfo(ReadUtils.i(dr.getInt(1)), ReadUtils.b(dr.getBoolean(3)),
						dr.getTimestamp(4), dr.getTimestamp(5), ReadUtils.d(dr.getDouble(6)), ReadUtils.d(dr.getDouble(7)));
			}
		};
	}
}
