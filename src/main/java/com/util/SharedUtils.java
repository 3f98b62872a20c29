/*
 * Writes string values to the private preferences file "user" through one shared instance, with
 * key names for user name, password, user id and session id. Each write is committed at once.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The platform login's saved user, password, user id and session id.
 */
public class SharedUtils {
	public static final String USERNAME = "username";
	public static final String USERPWD = "userpwd";
	public static final String USERID = "userid";
	public static final String SID = "sid";
	private static SharedUtils instance;
	private final SharedPreferences sp;

	private SharedUtils(Context context) {
		sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	public static synchronized SharedUtils getInstance(Context context) {
		// Only the first call's context is used; later contexts are ignored.
		if (instance == null)
			instance = new SharedUtils(context);
		return instance;
	}

	public void setString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
