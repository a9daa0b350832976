/*
 * Offers a string equality check that accepts null on either side.
 */
package com.mobile.myeye.utils;

public class StringUtils {
	/** Equality that takes null: two nulls are equal, a null and a string are not. */
	public static boolean contrast(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
