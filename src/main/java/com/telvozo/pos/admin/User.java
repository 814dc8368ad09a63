/*
 * Holds one user row, with id, name, email and role kept as strings, and has no setters;
 * getSerializerRead builds one from the four columns that DataLogicAdmin selects.
 */
package com.telvozo.pos.admin;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * Utilisateur (table PEOPLE). Rôle "1" gérant, "2" caissier.
 */
public class User {

	private String id;
	private String name;
	private String email;
	private String role;

	public User(String id, String name, String email, String role) {
		this.id = id;
		this.name = name;
		this.email = email;
		this.role = role;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getRole() {
		return role;
	}

	// columns: ID, NAME, EMAIL, ROLE
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				// Columns are read by position, so queries must select them in this order; the
				// role stays its raw code string.
				return new User(dr.getString(1), dr.getString(2), dr.getString(3), dr.getString(4));
			}
		};
	}
}
