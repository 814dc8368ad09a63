/*
 * Company details printed at the head of each ticket, read from a ten-column row of identifiers,
 * name, address and contact fields. The constructor takes nine of these values, and the serializer
 * sets the phone field directly afterwards. An instance built by the constructor alone therefore
 * has a null phone. Every value is kept as read, so SQL NULL stays null.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * Coordonnées de l'entreprise (marque NF525) imprimées en tête de chaque ticket.
 */
public class MarqueNFC {

	private String siret;
	private String intraTVA;
	private String codeNAF;
	private String company;
	private String adresse1;
	private String email;
	private String zipCode;
	private String city;
	private String country;
	/**
	 * Not a constructor parameter; only the serializer fills it, from column 10.
	 */
	private String tel;

	public MarqueNFC(String siret, String intraTVA, String codeNAF, String company, String adresse1, String email,
			String zipCode, String city, String country) {
		this.siret = siret;
		this.intraTVA = intraTVA;
		this.codeNAF = codeNAF;
		this.company = company;
		this.adresse1 = adresse1;
		this.email = email;
		this.zipCode = zipCode;
		this.city = city;
		this.country = country;
	}

	public String getSiret() {
		return siret;
	}

	public String getIntraTVA() {
		return intraTVA;
	}

	public String getCodeNAF() {
		return codeNAF;
	}

	public String getCompany() {
		return company;
	}

	public String getAdresse1() {
		return adresse1;
	}

	public String getEmail() {
		return email;
	}

	public String getZipCode() {
		return zipCode;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getTel() {
		return tel;
	}

	// columns: SIRET, TVA_INTRA, CODE_NAF, COMPANY, ADDRESS, EMAIL, ZIP_CODE, CITY, COUNTRY, TEL
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				MarqueNFC marque = new MarqueNFC(dr.getString(1), dr.getString(2), dr.getString(3), dr.getString(4),
						dr.getString(5), dr.getString(6), dr.getString(7), dr.getString(8), dr.getString(9));
				// The phone is set after construction because the constructor has no phone
				// argument. The anonymous reader is nested in this class, so it can write the
				// private field.
				marque.tel = dr.getString(10);
				return marque;
			}
		};
	}
}
