package com.sydefen;

import com.sydefen.entity.CompanyVersion;

/**
 * The push SDK's switches and its key and server. Outside user definition the built-in key and URL
 * of the current company apply.
 */
public class LTConstants {
	public static boolean DEBUG_MODE = false;
	public static boolean ALARM_SET_CLOSE = false;
	public static boolean NEED_PING = true;
	public static boolean NEED_VERIFY = true;
	public static boolean USER_DEFINITION = false;
	public static String USER_SDKKEY;
	public static String USER_BASE_URL;
	static final String BUILTIN_SDKKEY = "LT_PUSH_KEY_PLACEHOLDER";
	static final String BUILTIN_URL = System.getProperty("annicam.pushApi", "http://localhost:8620/push");

	public static boolean IsVersionV1() {
		return LTConfigure.CURRENT_COMPANY != CompanyVersion.LANGTAO_PUSH_V2;
	}

	public static String getCurrentSdkKey() {
		return USER_DEFINITION ? USER_SDKKEY : BUILTIN_SDKKEY;
	}

	public static String getCustomizePushUrl() {
		return USER_DEFINITION ? USER_BASE_URL : BUILTIN_URL;
	}
}
