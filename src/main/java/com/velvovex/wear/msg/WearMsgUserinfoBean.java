/*
 * Holds the status strings sent on USERINFO_PATH and the checks the receiver uses to read them.
 * isUserinfoCorrect and isLogin are negative tests: any text other than their one constant passes,
 * so "rent_car" counts as both correct and logged in. isRentCar needs an exact match, so
 * "not_rent_car" returns false.
 */
package com.velvovex.wear.msg;

public class WearMsgUserinfoBean {
	public static String USERINFO_ERROR = "userinfo_error";
	public static String NOT_LOGIN = "not_login";
	public static String NOT_RENT_CAR = "not_rent_car";
	public static String RENT_CAR = "rent_car";

	public static boolean isUserinfoCorrect(byte[] userinfo) {
		return isUserinfoCorrect(Utils.byteToString(userinfo));
	}

	public static boolean isUserinfoCorrect(String userinfo) {
		return !USERINFO_ERROR.equals(userinfo);
	}

	public static boolean isLogin(byte[] userinfo) {
		return isLogin(Utils.byteToString(userinfo));
	}

	public static boolean isLogin(String userinfo) {
		return !NOT_LOGIN.equals(userinfo);
	}

	public static boolean isRentCar(byte[] userinfo) {
		return isRentCar(Utils.byteToString(userinfo));
	}

	public static boolean isRentCar(String userinfo) {
		return RENT_CAR.equals(userinfo);
	}
}
