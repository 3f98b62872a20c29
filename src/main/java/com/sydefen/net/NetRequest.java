package com.sydefen.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.sydefen.LTConstants;
import com.util.NetUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
					HttpURLConnection conn = (HttpURLConnection) new URL(LTConstants.getCustomizePushUrl() + path)
							.openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json");
					OutputStream out = conn.getOutputStream();
					try {
						out.write(json.getBytes("UTF-8"));
					} finally {
						out.close();
					}
					result = new JSONObject(NetUtils.body(conn)).getInt("result");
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
