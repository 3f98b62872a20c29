package com.obvaLia;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the app's logins and keeps the time of the last one ("softinfo" preferences).
 */
public class SoftInfo {
	private static SharedPreferences sp;

	public static void init(Context context) {
		sp = context.getSharedPreferences("softinfo", Context.MODE_PRIVATE);
	}

	public static void start() {
		sp.edit().putInt("starts", sp.getInt("starts", 0) + 1).putLong("last", System.currentTimeMillis()).commit();
	}
}
