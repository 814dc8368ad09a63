package com.telvozo.pos.ticket;

import java.io.Serializable;

/**
 * Taxe (TVA) d'une ligne de ticket.
 */
public class TaxInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private double rate;

	public TaxInfo(String name, double rate) {
		this.name = name;
		this.rate = rate;
	}

	public String getName() {
		return name;
	}

	public double getRate() {
		return rate;
	}
}
