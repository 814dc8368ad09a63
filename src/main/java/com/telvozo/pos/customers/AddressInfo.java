package com.telvozo.pos.customers;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.pos.ticket.ReadUtils;

import java.io.Serializable;

/**
 * Adresse de livraison d'un client.
 */
public class AddressInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String address;
	private String zipCode;
	private String city;

	public AddressInfo(int id, String address, String zipCode, String city) {
		this.id = id;
		this.address = address;
		this.zipCode = zipCode;
		this.city = city;
	}

	// columns: ID, ADDRESS, ZIP_CODE, CITY
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				return new AddressInfo(ReadUtils.i(dr.getInt(1)), dr.getString(2), dr.getString(3), dr.getString(4));
			}
		};
	}
}
