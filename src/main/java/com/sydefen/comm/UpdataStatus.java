/*
 * Shares static state: the main-thread Handler, which init must set before any check, the current
 * callBack and the closed flag. Every entry point ends in check. check snapshots the stored
 * devices that have a UID, then queries GlnkClient.statusOf for each in turn on a new thread. Each
 * answer is posted to the main thread, which stores it with setStatus and reports it to the
 * callback. close drops the callback and stops ConnectionChange from rechecking.
 */
package com.sydefen.comm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

import glnk.client.GlnkClient;

import java.util.ArrayList;

/**
 * Keeps the stored devices' online states current: it asks the device network for each device
 * with a UID and reports every answer to the callback on the main thread.
 */
public class UpdataStatus {
	public interface OnStatusCallBack {
		void onStatus(EyeDeviceInfo dev, int status);
	}

	private static Handler main;
	private static OnStatusCallBack callBack;
	private static boolean closed;

	public static void init(Context context) {
		main = new Handler(Looper.getMainLooper());
	}

	public static void updataStatus(OnStatusCallBack cb, int n) {
		// Reopens status checks; a null cb keeps the previous callback. Each UID is registered
		// with addGID before the first query.
		closed = false;
		if (cb != null)
			callBack = cb;
		for (EyeDeviceInfo info : devices())
			GlnkClient.getInstance().addGID(info.getUID());
		check();
	}

	public static void updataAllStatus(OnStatusCallBack cb) {
		// Unlike updataStatus, this replaces the callback even with null, leaves closed as it is
		// and registers no UIDs.
		callBack = cb;
		check();
	}

	public static void ConnectionChange() {
		if (!closed)
			check();
	}

	public static void close(boolean all) {
		closed = true;
		callBack = null;
	}

	private static ArrayList<EyeDeviceInfo> devices() {
		ArrayList<EyeDeviceInfo> list = new ArrayList<EyeDeviceInfo>();
		for (EyeDeviceInfo info : EyeDeviceManager.getInstance().findAllAtList())
			if (info.getUID() != null && !info.getUID().isEmpty())
				list.add(info);
		return list;
	}

	private static void check() {
		// The snapshot is taken on the calling thread, so devices stored after this call wait for
		// the next check.
		final ArrayList<EyeDeviceInfo> list = devices();
		new Thread("status") {
			public void run() {
				for (final EyeDeviceInfo info : list) {
					final int status = GlnkClient.statusOf(info.getUID());
					main.post(new Runnable() {
						public void run() {
							info.setStatus(status);
							// Read once into a local, because close may clear callBack between the
							// check and the call. Results already posted still update the device's
							// status after close.
							OnStatusCallBack cb = callBack;
							if (cb != null)
								cb.onStatus(info, status);
						}
					});
				}
			}
		}.start();
	}
}
