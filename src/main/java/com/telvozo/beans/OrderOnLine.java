/*
 * Converts an online order's JSON object into typed fields and keeps the JSON for keys not mapped
 * here.
 */
package com.telvozo.beans;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Commande de la plateforme en ligne, lue depuis son objet JSON : clés id,
 * dateCmd, dateDelivery ("yyyy-MM-dd HH:mm:ss"), type, clientName, clientTel,
 * total, typePayment, adresse (et removed, status que lit la fenêtre).
 */
public class OrderOnLine {

	private int id;
	private Date dateCmd;
	private Date dateDelevery;
	private String type;
	private String clientName;
	private String clientTel;
	private double total;
	private String typePayment;
	private String adresse;
	private JSONObject jsonOrder;

	public OrderOnLine(JSONObject json) {
		jsonOrder = json;
		// id is required: getInt throws JSONException when the key is missing or not a number. The
		// other keys use opt methods, which give an empty string or 0.0 when the key is absent.
		id = json.getInt("id");
		dateCmd = parseDate(json.optString("dateCmd"));
		dateDelevery = parseDate(json.optString("dateDelivery"));
		type = json.optString("type");
		clientName = json.optString("clientName");
		clientTel = json.optString("clientTel");
		total = json.optDouble("total", 0.0);
		typePayment = json.optString("typePayment");
		adresse = json.optString("adresse");
	}

	/**
	 * Returns null when the text doesn't match the pattern, including the empty string an absent
	 * key gives. A new formatter is created per call because SimpleDateFormat keeps parse state.
	 */
	private static Date parseDate(String value) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value);
		} catch (ParseException e) {
			return null;
		}
	}

	public int getId() {
		return id;
	}

	public Date getDateCmd() {
		return dateCmd;
	}

	public Date getDateDelevery() {
		return dateDelevery;
	}

	public String getType() {
		return type;
	}

	public String getClientName() {
		return clientName;
	}

	public String getClientTel() {
		return clientTel;
	}

	public double getTotal() {
		return total;
	}

	public String getTypePayment() {
		return typePayment;
	}

	public String getAdresse() {
		return adresse;
	}

	public JSONObject getJsonOrder() {
		return jsonOrder;
	}
}
