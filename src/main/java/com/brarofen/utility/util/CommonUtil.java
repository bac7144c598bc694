/*
 * Provides one static check for null or blank strings.
 */
package com.brarofen.utility.util;

public class CommonUtil {

	/**
	 * true when the string is null, empty or only blank characters.
	 */
	public static boolean isNullOrSpace(String str) {
		return null == str || str.trim().isEmpty();
	}
}
