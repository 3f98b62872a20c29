/*
 * Detects double clicks from static state and reports the active network type; init must be called
 * before getCurrentNetType.
 */
package common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

/**
 * App-wide helpers: double-click detection and the current network type.
 */
public class Utils {
	private static Context context;
	private static View lastView;
	private static long lastClick;

	public static void init(Context c) {
		context = c;
	}

	public static boolean isFastDoubleClick(View v, long ms) {
		long now = System.currentTimeMillis();
		boolean fast = v == lastView && now - lastClick < ms;
		lastView = v;
		// Resetting to 0 after a fast click makes the next click start a new pair. Example: with
		// ms 500, clicks at 1000 and 1200 on the same view return false, then true.
		lastClick = fast ? 0 : now;
		return fast;
	}

	public static int getCurrentNetType() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Returns -1 when no network is connected, otherwise the ConnectivityManager type
		// constant.
		return info == null || !info.isConnected() ? -1 : info.getType();
	}
}
