package com.sydefen.protocol;

import android.os.Handler;
import android.os.Looper;

import common.device.EyeDeviceInfo;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import org.json.JSONObject;

/**
 * One DMS request to a stored device over a GlnkChannel: once authorised it sends the request
 * (TransParantData) and hands the reply (ParaseDms), or null when the device refused or did not
 * answer, to the callback on the main thread.
 */
public class DmsClient {
	public interface Reply {
		void onReply(ParaseDms reply);
	}

	static final int TIMEOUT_MS = 10000;

	public static void request(EyeDeviceInfo info, final int channel, final int cmd, final JSONObject json,
			final Reply reply) {
		final Handler main = new Handler(Looper.getMainLooper());
		final boolean[] done = { false };
		final GlnkChannel[] ch = new GlnkChannel[1];
		final Runnable finish = new Runnable() {
			public void run() {
				if (!done[0]) {
					done[0] = true;
					ch[0].release();
					reply.onReply(null);
				}
			}
		};
		ch[0] = new GlnkChannel(new DataSourceListener2() {
			@Override
			public void onAuthorized(int result) {
				try {
					if (result == 1) {
						ch[0].sendManuData(new TransParantData(cmd, json, channel).serialize());
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				main.post(finish);
			}

			@Override
			public void onIOCtrlByManu(final byte[] data) {
				main.post(new Runnable() {
					public void run() {
						if (!done[0]) {
							done[0] = true;
							ch[0].release();
							reply.onReply(new ParaseDms(data));
						}
					}
				});
			}
		});
		ch[0].setMetaData(info.getUID(), info.getUser(), info.getPassword(), channel + 1, 3, 0);
		ch[0].start();
		main.postDelayed(finish, TIMEOUT_MS);
	}
}
