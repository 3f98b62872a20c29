package com.gooclinet.adapter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saved app settings. getParam_System: [0] full screen, [1] real time rather than smooth,
 * [4] keep the picture's aspect rather than fill the pane. The view count remembers whether the
 * live view was left as a single picture.
 */
public class SoftSettingDB {
	private static SharedPreferences sp;

	public static void init(Context context) {
		sp = context.getSharedPreferences("soft_setting", Context.MODE_PRIVATE);
	}

	public static boolean[] getParam_System() {
		boolean[] param = new boolean[5];
		for (int i = 0; i < param.length; i++)
			param[i] = sp.getBoolean("param" + i, false);
		return param;
	}

	public static void setParam_System(int index, boolean value) {
		sp.edit().putBoolean("param" + index, value).commit();
	}

	public static boolean getVideoStyleSetting() {
		return getParam_System()[4];
	}

	public static void saveViewNums2(boolean single) {
		sp.edit().putBoolean("single", single).commit();
	}

	public static int getViewNums() {
		return sp.getBoolean("single", false) ? 1 : -1;
	}
}
