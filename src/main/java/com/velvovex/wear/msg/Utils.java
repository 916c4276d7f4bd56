package com.velvovex.wear.msg;

public class Utils {
	/**
	 * Null becomes an empty string, so later equals checks never throw.
	 */
	public static String byteToString(byte[] data) {
		String str = data != null ? new String(data) : "";
		return str;
	}
}
