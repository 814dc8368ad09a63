/*
 * Holds only a customer's name and is Serializable; its SerializerRead builds one from a query
 * row.
 */
package com.telvozo.pos.customers;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

import java.io.Serializable;

public class CustomerInfoExt implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;

	public CustomerInfoExt(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	// columns: ID, NAME, PHONE
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				// Only column 2 is read; the other columns of the row go unused.
				return new CustomerInfoExt(dr.getString(2));
			}
		};
	}
}
