/*
 * Registers a receiver for PushServices.STATUS_ACTION in onCreate and unregisters it in onDestroy.
 * Each broadcast appends one line, a local timestamp and LOG_STATUS, to push_log.txt in the app's
 * files directory. DEBUG_MODE is checked at every start command and every broadcast; when it is
 * off the service stops itself.
 */
package com.sydefen.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.sydefen.LTConstants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the push SDK's log: while DEBUG_MODE is on it appends each status line that PushServices
 * broadcasts to files/push_log.txt; with DEBUG_MODE off it stops.
 */
public class LogService extends Service {
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checked for each broadcast, so turning DEBUG_MODE off stops the service at the next
			// status line, which is then not written.
			if (!LTConstants.DEBUG_MODE) {
				stopSelf();
				return;
			}
			FileWriter out = null;
			try {
				// Opened in append mode and closed for each line, so every line is on disk before
				// the next broadcast.
				out = new FileWriter(new File(getFilesDir(), "push_log.txt"), true);
				out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " "
						+ intent.getStringExtra(PushServices.LOG_STATUS) + "\n");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null)
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(receiver, new IntentFilter(PushServices.STATUS_ACTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!LTConstants.DEBUG_MODE)
			stopSelf();
		// START_STICKY asks the system to restart the service after it is killed, and the
		// DEBUG_MODE check then runs again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
