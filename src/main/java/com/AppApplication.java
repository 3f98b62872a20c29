/*
 * Sets up shared helpers once per process: configuration, file paths, the settings database and
 * software info, then a SharedUtils instance kept for getSharedUtils, then Utils and UpdataStatus.
 * The crash handler is installed only when GlobalUtil.DEBUG is false, with this application as its
 * callback, whose onError does nothing.
 */
package com;

import base.BaseApplication;
import base.feedback.crashreport.CrashHandler;

import com.gooclinet.adapter.SoftSettingDB;
import com.sydefen.comm.UpdataStatus;
import com.obvaLia.SoftInfo;
import com.util.SharedUtils;
import com.video.h264.GlobalUtil;

import common.file.FileValues;
import common.util.Utils;

public class AppApplication extends BaseApplication implements CrashHandler.ERRORCallBack {
	private final String TAG = AppApplication.class.getSimpleName();
	private SharedUtils sharedUtils;

	@Override
	public void onCreate() {
		super.onCreate();
		AppConfig.init(this);
		FileValues.initFileValues(this);
		SoftSettingDB.init(this);
		SoftInfo.init(this);
		sharedUtils = SharedUtils.getInstance(this);
		if (!GlobalUtil.DEBUG) {// 当不是debug模式的时候,打开错误日志
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.init(getApplicationContext(), this);
		}
		Utils.init(this);
		UpdataStatus.init(this);
	}

	public SharedUtils getSharedUtils() {
		return sharedUtils;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onError() {

	}

}
