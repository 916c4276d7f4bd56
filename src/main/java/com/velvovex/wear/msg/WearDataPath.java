/*
 * Message paths shared by the phone service and the wearable to route messages.
 */
package com.velvovex.wear.msg;

public class WearDataPath {
	public static final String CONNECT_PATH = "/connect_path" ;
	public static final String ACTION_PATH = "/action_path" ;
	public static final String USERINFO_PATH = "/userinfo_path" ;
}
