/*
 * Read-only row for the ticket recall table. The caller has already turned every value into
 * display text except the order number and the pager number. Columns find their values by getter
 * name, so renaming a getter changes what the column reads. nameCustomer and sourceOrder are
 * stored but have no getters, so no property exposes them.
 */
package com.telvozo.pos.ticket;

/**
 * Ligne de la table de la fenêtre "Rappel ticket" (propriétés lues par PropertyValueFactory).
 */
public class TicketInfoViewRappel {

	private int numOrder;
	private String nameCustomer;
	private String tableOrder;
	private int bipperOrder;
	private String dateOrder;
	private String hourOrder;
	private String typeOrder;
	private String etatOrder;
	private String totalOrder;
	private String serveurOrder;
	private String sourceOrder;

	public TicketInfoViewRappel(int numOrder, String nameCustomer, String tableOrder, int bipperOrder, String dateOrder,
			String hourOrder, String typeOrder, String etatOrder, String totalOrder, String serveurOrder, String sourceOrder) {
		this.numOrder = numOrder;
		this.nameCustomer = nameCustomer;
		this.tableOrder = tableOrder;
		this.bipperOrder = bipperOrder;
		this.dateOrder = dateOrder;
		this.hourOrder = hourOrder;
		this.typeOrder = typeOrder;
		this.etatOrder = etatOrder;
		this.totalOrder = totalOrder;
		this.serveurOrder = serveurOrder;
		this.sourceOrder = sourceOrder;
	}

	public int getNumOrder() {
		return numOrder;
	}

	public String getTableOrder() {
		return tableOrder;
	}

	public int getBipperOrder() {
		return bipperOrder;
	}

	public String getDateOrder() {
		return dateOrder;
	}

	public String getHourOrder() {
		return hourOrder;
	}

	public String getTypeOrder() {
		return typeOrder;
	}

	public String getEtatOrder() {
		return etatOrder;
	}

	public String getTotalOrder() {
		return totalOrder;
	}

	public String getServeurOrder() {
		return serveurOrder;
	}
}
