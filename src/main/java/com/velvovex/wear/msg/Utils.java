/*
 * Helper that turns message payloads into strings for comparison.
 */
package com.velvovex.wear.msg;

public class Utils {
	public static String byteToString(byte[] data) {
		// A null payload becomes an empty string, so callers can compare it without a null check.
		return data != null ? new String(data) : "";
	}
}
