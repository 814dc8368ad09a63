/*
 * Returns today's date at midnight by delegating to the util DateUtils; the private constructor
 * prevents instances.
 */
package com.telvozo.beans;

import java.time.LocalDate;
import java.util.Date;

public class DateUtils {

	private DateUtils() {
	}

	/** Today's date at 00:00:00.000. */
	public static Date getToday() {
		return com.telvozo.pos.util.DateUtils.asDate(LocalDate.now());
	}
}
