/*
 * Mutable holder for the totals of one closed register period: the register id, the open and close
 * times, the ids of the users who opened and closed it, and its amounts before tax, of tax, and
 * including tax. Every field starts at its Java default and is filled only through setters. The
 * three amounts are stored exactly as given, and none is computed from the others.
 */
package com.telvozo.pos.ticket;

import java.util.Date;

/**
 * Ticket Z : totaux d'une période de caisse clôturée.
 */
public class CaisseZ {

	private int caisse;
	private Date dateOpen;
	private Date dateClose;
	private String user_open_id;
	private String user_close_id;
	private double htAmount;
	private double taxAmount;
	private double ttcAmount;

	public int getCaisse() {
		return caisse;
	}

	public void setCaisse(int caisse) {
		this.caisse = caisse;
	}

	public Date getDateOpen() {
		return dateOpen;
	}

	public void setDateOpen(Date dateOpen) {
		this.dateOpen = dateOpen;
	}

	public Date getDateClose() {
		return dateClose;
	}

	public void setDateClose(Date dateClose) {
		this.dateClose = dateClose;
	}

	public String getUser_open_id() {
		return user_open_id;
	}

	public void setUser_open_id(String user_open_id) {
		this.user_open_id = user_open_id;
	}

	public String getUser_close_id() {
		return user_close_id;
	}

	public void setUser_close_id(String user_close_id) {
		this.user_close_id = user_close_id;
	}

	public double getHtAmount() {
		return htAmount;
	}

	public void setHtAmount(double htAmount) {
		this.htAmount = htAmount;
	}

	public double getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(double taxAmount) {
		this.taxAmount = taxAmount;
	}

	public double getTtcAmount() {
		return ttcAmount;
	}

	public void setTtcAmount(double ttcAmount) {
		this.ttcAmount = ttcAmount;
	}
}
