package common.util;

import com.video.h264.GlobalUtil;

/**
 * The app's log: android.util.Log, with the info lines only in debug builds.
 */
public class Log {
	public static void i(String tag, String msg) {
		if (GlobalUtil.DEBUG)
			android.util.Log.i(tag, "" + msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, "" + msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, "" + msg, tr);
	}
}
