/*
 * Null-tolerant string helpers: emptiness, and equality where null counts as a value.
 */
package com.solrolix.crosspromotion.util;

public class StringUtil {
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.isEmpty();
	}

	/**
	 * True when both strings are equal, or both are null.
	 */
	public static boolean compare(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
