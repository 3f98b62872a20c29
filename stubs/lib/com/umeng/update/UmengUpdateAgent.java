/*
 * Stand-in for the update service's SDK. There is no update server: no check is made and nothing
 * is offered.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	static boolean autoPopup = true;
	static UmengUpdateListener listener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
		UmengUpdateAgent.autoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		UmengUpdateAgent.listener = listener;
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
