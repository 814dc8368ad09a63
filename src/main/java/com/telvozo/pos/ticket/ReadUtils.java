package com.telvozo.pos.ticket;

/**
 * Null-safe unboxing of the values DataRead returns (null for SQL NULL).
 */
public final class ReadUtils {

	private ReadUtils() {
	}

	public static int i(Integer v) {
		return v == null ? 0 : v;
	}

	/** -1 for SQL NULL (no printer, no product). */
	public static int n(Integer v) {
		return v == null ? -1 : v;
	}

	public static double d(Double v) {
		return v == null ? 0.0 : v;
	}

	public static boolean b(Boolean v) {
		return v != null && v;
	}
}
