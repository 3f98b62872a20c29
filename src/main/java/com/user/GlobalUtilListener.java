/*
 * Posts a sign-in to userURL + "/sign.php" using the account and password saved in the "sharefile"
 * preferences, with each JSON field passed through MyHttp.encryption. The token joins
 * GlobalUtil.push_IDPrefix and the saved device id with a slash. When the decrypted "re" field is
 * 1 or 5, GlobalUtil.hasLogin becomes true. Any other answer, or no answer, leaves it unchanged.
 */
package com.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.gooclient.annicam.R;
import com.sydefen.comm.MyHttp;
import com.video.h264.GlobalUtil;

import common.setting.EditorKey;

/**
 * Logs in in the background with the saved account, as AcLoading's login("3") does.
 */
public class GlobalUtilListener {
	public static void loginBackground(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sharefile", Context.MODE_PRIVATE);
		String token = GlobalUtil.push_IDPrefix + "/" + sp.getString(EditorKey.PREF_DEVICE_ID, "");
		String postinfo = String.format(
				"{\"ue\":\"%s\",\"up\":\"%s\",\"token\":\"%s\",\"ptype\":\"%s\",\"plang\":\"%s\",\"flag\":\"%s\"}",
				MyHttp.encryption(sp.getString(EditorKey.LOGINACCOUNT, "")),
				MyHttp.encryption(sp.getString(EditorKey.LOGINPASSWORD, "")), MyHttp.encryption(token),
				MyHttp.encryption("3"), MyHttp.encryption(context.getString(R.string.push_language)),
				MyHttp.encryption("3"));
		new MyHttp(new MyHttp.MyHttpCallBack() {
			@Override
			public void onGetHttpResult(String result) {
				String[] resolve = result == null ? null : MyHttp.parseJSONDecryption(result, new String[] { "re" });
				if (resolve != null && (resolve[0].equals("1") || resolve[0].equals("5")))
					GlobalUtil.hasLogin = true;
			}
		}, GlobalUtil.userURL, "/sign.php", postinfo).startPost();
	}
}
