/*
 * Purchase paid from the register, read from a row as id, product, units, price, validation time
 * and operator id. The linked user object is not read from the row; callers attach it afterwards
 * with setUser.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

import java.util.Date;

/**
 * Course (achat réglé par la caisse), table COURSES.
 */
public class Course {

	private int id;
	private String product;
	private double unit;
	private double price;
	private Date date_validation;
	private String id_user;
	/**
	 * Stays null until setUser is called; the row supplies only id_user.
	 */
	private UserInfo user;

	public Course(int id, String product, double unit, double price, Date date_validation, String id_user) {
		this.id = id;
		this.product = product;
		this.unit = unit;
		this.price = price;
		this.date_validation = date_validation;
		this.id_user = id_user;
	}

	public int getId() {
		return id;
	}

	public String getProduct() {
		return product;
	}

	public double getUnit() {
		return unit;
	}

	public double getPrice() {
		return price;
	}

	public Date getDate_validation() {
		return date_validation;
	}

	public String getId_user() {
		return id_user;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	/** Follows DataLogicProduct.requestCourse: ID, PRODUCT, UNITS, PRICE, VALID, CREATED, DATE_VALIDATION, USER_OPERATOR. */
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				// Columns 5 (VALID) and 6 (CREATED) are skipped. A NULL id, unit count or price
				// becomes 0, while NULL text and a NULL timestamp stay null.
				return new Course(ReadUtils.i(dr.getInt(1)), dr.getString(2), ReadUtils.d(dr.getDouble(3)),
						ReadUtils.d(dr.getDouble(4)), dr.getTimestamp(7),
						dr.getString(8));
			}
		};
	}
}
