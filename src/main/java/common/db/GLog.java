package common.db;

import common.util.Log;

/**
 * Info and error log of the app's screens.
 */
public class GLog {
	public static void I(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void E(String tag, String msg) {
		Log.e(tag, msg);
	}
}
