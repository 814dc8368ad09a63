/*
 * Holds the licence client's identifiers and contact details. All fields are set once by the
 * constructor and read through getters.
 */
package com.telvozo.beans;

import java.util.Date;

/**
 * Coordonnées du client de la licence envoyées au serveur de l'éditeur.
 */
public class Client {

	/**
	 * The licence and activation ids identify the installation; the other fields are contact and
	 * company details.
	 */
	private String licenceId;
	private String activationId;
	private String company;
	private String adresse;
	private String email;
	private String tel;
	private String siret;
	private Date date;
	private String tvaIntra;
	private String zipCode;

	public Client(String licenceId, String activationId, String company, String adresse, String email, String tel,
			String siret, Date date, String tvaIntra, String zipCode) {
		this.licenceId = licenceId;
		this.activationId = activationId;
		this.company = company;
		this.adresse = adresse;
		this.email = email;
		this.tel = tel;
		this.siret = siret;
		this.date = date;
		this.tvaIntra = tvaIntra;
		this.zipCode = zipCode;
	}

	public String getLicenceId() {
		return licenceId;
	}

	public String getActivationId() {
		return activationId;
	}

	public String getCompany() {
		return company;
	}

	public String getAdresse() {
		return adresse;
	}

	public String getEmail() {
		return email;
	}

	public String getTel() {
		return tel;
	}

	public String getSiret() {
		return siret;
	}

	public String getTvaIntra() {
		return tvaIntra;
	}

	public String getZipCode() {
		return zipCode;
	}
}
