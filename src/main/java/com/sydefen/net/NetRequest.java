package com.sydefen.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.sydefen.LTConstants;
import com.util.NetUtils;

import org.json.JSONObject;

/**
 * The push HTTP API: a bean POSTed as JSON to the push URL + /alarmset or /auth on a worker
 * thread; the answer's "result" (-1 on failure) reaches the callback on the main thread.
 */
public class NetRequest {
	private static final NetRequest instance = new NetRequest();
	private final Gson gson = new Gson();
	private final Handler main = new Handler(Looper.getMainLooper());

	public static NetRequest getInstanse() {
		return instance;
	}

	public void alarmSet(BeanCollections.AlarmSetBean bean, INetResponse cb) {
		post("/alarmset", gson.toJson(bean), cb);
	}

	public void userAuth(BeanCollections.AuthBean bean, INetResponse cb) {
		post("/auth", gson.toJson(bean), cb);
	}

	private void post(final String path, final String json, final INetResponse cb) {
		new Thread() {
			public void run() {
				int result = -1;
				try {
					result = new JSONObject(NetUtils.post(LTConstants.getCustomizePushUrl() + path, json)).getInt("result");
				} catch (Exception e) {
					result = -1;
				}
				final int code = result;
				main.post(new Runnable() {
					public void run() {
						cb.onResult(code);
					}
				});
			}
		}.start();
	}
}
