package com.telvozo.pos.ticket;

/**
 * Chiffre d'affaires d'une unité de temps (heure, jour ou mois selon l'index).
 */
public class TurnoverInfo {

	private Integer index;
	private Double turnover;

	public TurnoverInfo(Integer index, Double turnover) {
		this.index = index;
		this.turnover = turnover;
	}

	public Integer getIndex() {
		return index;
	}

	public Double getturnover() {
		return turnover;
	}
}
