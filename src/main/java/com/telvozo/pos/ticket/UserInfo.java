/*
 * Pairs a user id with a name, serializable, and built by the static reader from a row with the id
 * in column 1 and the name in column 2.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

import java.io.Serializable;

public class UserInfo implements Serializable {

	/**
	 * A fixed serial version keeps instances written earlier readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;

	public UserInfo(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	// columns: ID, NAME
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				return new UserInfo(dr.getString(1), dr.getString(2));
			}
		};
	}
}
