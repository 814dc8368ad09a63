package com.telvozo.pos.customers;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.pos.ticket.ReadUtils;

import java.io.Serializable;

public class CustomerInfoExt implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String phone;

	public CustomerInfoExt(int id, String name, String phone) {
		this.id = id;
		this.name = name;
		this.phone = phone;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	// columns: ID, NAME, PHONE
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				return new CustomerInfoExt(ReadUtils.i(dr.getInt(1)), dr.getString(2), dr.getString(3));
			}
		};
	}
}
