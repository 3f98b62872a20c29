/*
 * Reads and writes booleans, strings and string sets in the app-private preferences file
 * "lt_push", and can wipe it. Each write goes through commit(), so it is on disk when the call
 * returns, and the boolean that commit returns is not checked.
 */
package com.sydefen.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The push SDK's own preferences.
 */
public class PreferenceUtil {
	/**
	 * Looked up on every call rather than cached, so any Context works, and every method shares
	 * this one file.
	 */
	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences("lt_push", Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean def) {
		return sp(context).getBoolean(key, def);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	public static String getString(Context context, String key, String def) {
		return sp(context).getString(key, def);
	}

	public static void putString(Context context, String key, String value) {
		sp(context).edit().putString(key, value).commit();
	}

	/** A copy, which the caller may change and put back. */
	public static Set<String> getSetList(Context context, String key, Set<String> def) {
		return new HashSet<String>(sp(context).getStringSet(key, def));
	}

	public static void putSetList(Context context, String key, Set<String> set) {
		sp(context).edit().putStringSet(key, set).commit();
	}

	public static void clearData(Context context) {
		sp(context).edit().clear().commit();
	}
}
