/*
 * Holds the action commands a wearable sends and the success replies the phone returns, each
 * paired by name, such as open_door with open_door_success. Each byte[] check decodes the payload
 * with Utils.byteToString and hands it to its String overload, so a null payload becomes "" and
 * matches no command. A failure reply carries server text instead, so a success check returning
 * false on a reply means the action failed.
 */
package com.velvovex.wear.msg;

public class WearMsgActionBean {

	public static String OPEN_DOOR = "open_door";
	public static String RESULT_OPEN_DOOR_SUCCESS = "open_door_success";

	public static String FIND_CAR = "find_car";
	public static String RESULT_FIND_CAR_SUCCESS = "find_car_success";

	public static String CLOSE_DOOR = "close_door";
	public static String RESULT_CLOSE_DOOR_SUCCESS = "close_door_success";

	public static boolean isOpenDoor(byte[] msg) {
		return isOpenDoor(Utils.byteToString(msg));
	}

	public static boolean isOpenDoor(String action) {
		// Calling equals on the constant means a null string returns false.
		return OPEN_DOOR.equals(action);
	}

	public static boolean isFindCar(byte[] msg) {
		return isFindCar(Utils.byteToString(msg));
	}

	public static boolean isFindCar(String action) {
		return FIND_CAR.equals(action);
	}

	public static boolean isCloseDoor(byte[] msg) {
		return isCloseDoor(Utils.byteToString(msg));
	}

	public static boolean isCloseDoor(String action) {
		return CLOSE_DOOR.equals(action);
	}

	public static boolean isOpenDoorSuccess(byte[] msg) {
		return isOpenDoorSuccess(Utils.byteToString(msg));
	}

	public static boolean isOpenDoorSuccess(String action) {
		return RESULT_OPEN_DOOR_SUCCESS.equals(action);
	}

	public static boolean isFindCarSuccess(byte[] msg) {
		return isFindCarSuccess(Utils.byteToString(msg));
	}

	public static boolean isFindCarSuccess(String action) {
		return RESULT_FIND_CAR_SUCCESS.equals(action);
	}

	public static boolean isCloseDoorSuccess(byte[] msg) {
		return isCloseDoorSuccess(Utils.byteToString(msg));
	}

	public static boolean isCloseDoorSuccess(String action) {
		return RESULT_CLOSE_DOOR_SUCCESS.equals(action);
	}



}
