/*
 * Answers connectivity queries, fetches a URL body and extracts a regex group.
 */
package common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Network helpers of the device lists: connectivity, a blocking GET, a regex extract.
 */
public class NetUtils {
	public static boolean isOpenNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getHttp(String url) {
		String body = com.util.NetUtils.getHttp(url);
		// A null body from com.util.NetUtils becomes an empty string.
		return body == null ? "" : body;
	}

	public static String matchRegular(String content, String regex) {
		Matcher m = Pattern.compile(regex).matcher(content);
		// Only the first match is used. The regex needs at least one capture group, or group(1)
		// throws.
		return m.find() ? m.group(1) : "";
	}
}
