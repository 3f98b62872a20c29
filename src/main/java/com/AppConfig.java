package com;

import android.content.Context;

/**
 * App-wide configuration: the application context, the exit flag and the number of video panes.
 */
public class AppConfig {
	public static Context context;
	public static boolean isExit;
	public static int ViewTotal = 16;

	public static void init(Context c) {
		context = c;
	}
}
