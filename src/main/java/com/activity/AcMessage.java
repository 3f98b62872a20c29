/*
 * Shows queued alarm messages one at a time and plays a looping alarm sound until the queue is
 * emptied. Messages go into a static list shared by all instances, either through addMessage or
 * from the "alarmMessage" extra of the launching intent, and the text view shows the head of that
 * list. The view button removes the head, starts the client first if AppConfig.isExit is set,
 * finds the matching device and opens video playback for it. The cancel button only removes the
 * head. Either button frees the sound and closes the screen once the list is empty.
 */
package com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.AppConfig;
import com.gooclient.annicam.R;
import com.gooclinet.adapter.AlarmMessage;
import com.umeng.analytics.MobclickAgent;
import com.user.AlarmListener;

import common.db.GLog;
import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

import glnk.client.GlnkClient;

import java.util.LinkedList;

public class AcMessage extends Activity {
	private final String TAG = "AcMessage";

	private AppConfig appConfig = new AppConfig();

	/**
	 * Set true in onCreate and false in onDestroy, so it reads true only between those two
	 * callbacks.
	 */
	public static boolean showMessage = false;

	private static AcMessage mInstance = null;

	private Context mContext;

	public static AcMessage getInstance() {
		if (mInstance != null) {
			return mInstance;
		}
		mInstance = new AcMessage();

		return mInstance;
	}

	/**
	 * Static, so messages queued through addMessage before or while the screen is open are kept
	 * across instances; the head is the entry on display.
	 */
	private static LinkedList<AlarmMessage> alarList = new LinkedList<AlarmMessage>();

	MediaPlayer alarmAudio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.message);

		showMessage = true;

		mContext = AcMessage.this;
		alarmAudio = MediaPlayer.create(AcMessage.this, R.raw.alarm);
		alarmAudio.setLooping(true);
		alarmAudio.start();

		Intent intent = getIntent();
		final AlarmMessage alarmMessage = (AlarmMessage) intent
				.getSerializableExtra("alarmMessage");
		// Adding only on a fresh create stops a recreated activity from queuing the launching
		// message twice, because the static list still holds the earlier entry.
		if (savedInstanceState == null)
			alarList.add(alarmMessage);

		// Shows the oldest queued message, which may be an earlier one rather than the message
		// that launched this screen.
		String info = alarList.getFirst().alarminfo();

		final TextView JBInfoText = (TextView) findViewById(R.id.JBInfo2);
		JBInfoText.setText(info);

		Button seeJB = (Button) findViewById(R.id.seeJB);
		seeJB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent playIntent = null;
				AlarmMessage alarmMessage = null;
				try {
					// The head is removed before acting, so a tap on an empty list returns here
					// and does nothing.
					alarmMessage = alarList.removeFirst();
				} catch (Exception e) {
					return;
				}

				AlarmListener.ViewAlarm();

				// When isExit is set, the client is initialised and started, with the push key
				// read from the manifest meta-data, before playback is opened; otherwise playback
				// opens without that setup.
				if (AppConfig.isExit) {

					GlnkClient gClient = GlnkClient.getInstance();
					gClient.init(AcMessage.this.getApplication(), "COMPANY_ID_PLACEHOLDER",
							"APP_ID_PLACEHOLDER", "APP_SECRET_PLACEHOLDER", 1, 1);
					gClient.setStatusAutoUpdate(true);

					ApplicationInfo appInfo = null;
					try {
						appInfo = mContext
								.getPackageManager()
								.getApplicationInfo(getPackageName(),
										PackageManager.GET_META_DATA);
					} catch (PackageManager.NameNotFoundException e) {

						e.printStackTrace();
					}
					String appKey = appInfo.metaData.getString("LT_PUSH_KEY");

					GLog.I("NewPushService", "LT_PUSH_KEY loaded"
							+ "AcMessage====>Line220");

					gClient.setAppKey(appKey);
					gClient.start();

					playIntent = new Intent(AcMessage.this, VideoPlayActity.class);

				} else {
					playIntent = new Intent(AcMessage.this, VideoPlayActity.class);
				}
				// Stays 0 when no device name matches the alarm's record name, so the first device
				// is used. For example, devices [cam1, cam2, cam3] with record name cam2 give
				// index 1.
				int porition = 0;

				EyeDeviceManager mDeviceMgr = EyeDeviceManager.getInstance();
				assert mDeviceMgr.isLoaded();

				mDeviceMgr.loadStoreAll();
				LinkedList<EyeDeviceInfo> mDevices = mDeviceMgr.findAllAtList();

				// position of the device that raised the alarm
				for (int i = 0; i < mDevices.size(); i++) {
					if (mDevices.get(i).getDeviceName()
							.equals(alarmMessage.recordName())) {
						porition = i;
						break;
					}
				}

				playIntent.putExtra("id", porition);
				playIntent.putExtra("isalarm", true);
				playIntent.putExtra("comefrom", "alarm");
				playIntent.putExtra("recordName", alarmMessage.recordName());
				playIntent.putExtra("channel", alarmMessage.channelId());
				startActivity(playIntent);
				GLog.I(TAG, "alarmMessage " + alarmMessage.recordName() + "  "
						+ alarmMessage.channelId() + "  porition " + porition
						+ " " + mDevices.size());

				// Shows the next queued message; when none remain, the sound is released and
				// nulled before finishing, so onDestroy skips a second release.
				if ((alarList != null) && (alarList.size() != 0)) {
					JBInfoText.setText(alarList.getFirst().alarminfo());
				} else {
					alarmAudio.release();
					alarmAudio = null;
					AcMessage.this.finish();
				}
			}

		});

		Button caneJB = (Button) findViewById(R.id.caneJB);
		caneJB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					alarList.removeFirst();
				} catch (Exception e) {
					return;
				}

				if ((alarList != null) && (alarList.size() != 0)) {
					JBInfoText.setText(alarList.getFirst().alarminfo());
				} else {
					alarmAudio.release();
					alarmAudio = null;
					AcMessage.this.finish();
				}
			}

		});
	}

	/**
	 * A null message is ignored, and a duplicate is appended as a separate entry.
	 */
	public static void addMessage(AlarmMessage alarmMessage) {
		if (alarmMessage != null) {
			if (alarList == null) {
				alarList = new LinkedList<AlarmMessage>();
			}
			alarList.add(alarmMessage);
		}
	}

	/**
	 * Builds the message from its four strings and appends it in the same way as the other
	 * overload.
	 */
	public static void addMessage(String alarminfo, String recordName,
			String channelId, String alarmtime) {
		AlarmMessage alarmMessage = new AlarmMessage(alarminfo, recordName,
				channelId, alarmtime);
		if (alarmMessage != null) {
			if (alarList == null) {
				alarList = new LinkedList<AlarmMessage>();
			}
			alarList.add(alarmMessage);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (alarmAudio != null) {
			alarmAudio.release();
			alarmAudio = null;
		}
		showMessage = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
