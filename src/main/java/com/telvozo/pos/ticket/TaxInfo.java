/*
 * Immutable tax of a ticket line: id, name and rate, built from the tax columns of a line row. A
 * copied line shares the same object with its source.
 */
package com.telvozo.pos.ticket;

import java.io.Serializable;

/**
 * Taxe (TVA) d'une ligne de ticket.
 */
public class TaxInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private double rate;

	public TaxInfo(String id, String name, double rate) {
		this.id = id;
		this.name = name;
		this.rate = rate;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getRate() {
		return rate;
	}
}
