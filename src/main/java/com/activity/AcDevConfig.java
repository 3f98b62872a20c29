/*
 * Shows the device chosen by its position in the store's list, with its abilities and its time
 * zone read over DMS. Tapping the zone row opens a picker, and the choice is sent as a set
 * request. The new zone is shown only when the device accepts it. The title-bar back and the back
 * key both reopen the live view for the same position.
 */
package com.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.gooclient.annicam.R;
import com.sydefen.protocol.DmsClient;
import com.sydefen.protocol.ParaseDms;
import com.ui.pack.Custom_TimeZonePicker_Dialog;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

import org.json.JSONObject;

/**
 * Configuration of the device at "id": its abilities and its time zone, read and set over DMS.
 * Back opens the live view of the device again.
 */
public class AcDevConfig extends Activity {
	/** DMS time zone: get answers {"TimeZone":index}, set takes {"TimeZone":index}. */
	public static final int DMS_NET_GET_TIMEZONE = 0xA0200201, DMS_NET_SET_TIMEZONE = 0xA0200202;
	private EyeDeviceInfo info;
	private TextView zoneText;
	/**
	 * -1 means no valid zone is known yet. The row click ignores taps until showZone stores a real
	 * index.
	 */
	private int zone = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dev_config);
		// "id" is an index into findAllAtList, not a device key, and it defaults to 0.
		info = EyeDeviceManager.getInstance().findAllAtList().get(getIntent().getIntExtra("id", 0));
		((TextView) findViewById(R.id.title_center_dev)).setText(info.getDeviceName());
		((TextView) findViewById(R.id.txt_abilities)).setText(getString(R.string.abilities, info.getEthDevType(),
				info.getFUpgrade(), info.getTimeLapse()));
		zoneText = (TextView) findViewById(R.id.txt_timezone);
		findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});
		findViewById(R.id.rl_timezone).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (zone >= 0)
					pickZone();
			}
		});
		// Channel 0 with an empty body. A null reply leaves the row blank and zone at -1, so the
		// picker stays closed.
		DmsClient.request(info, 0, DMS_NET_GET_TIMEZONE, new JSONObject(), new DmsClient.Reply() {
			public void onReply(ParaseDms reply) {
				if (reply != null)
					showZone(reply.getJSONObject().optInt("TimeZone", -1));
			}
		});
	}

	private void showZone(int index) {
		String[] zones = getResources().getStringArray(R.array.arrary_time_zone);
		// Indices outside the zone array are ignored, including the -1 that optInt returns when
		// "TimeZone" is missing, so zone and the text stay unchanged.
		if (index >= 0 && index < zones.length) {
			zone = index;
			zoneText.setText(zones[index]);
		}
	}

	private void pickZone() {
		final Custom_TimeZonePicker_Dialog dialog = new Custom_TimeZonePicker_Dialog(this, zone).builder();
		Custom_TimeZonePicker_Dialog.SetDialogListener(new Custom_TimeZonePicker_Dialog.TimeZonePickerOkCancelDialogListener() {
			public void ok() {
				final int sel = dialog.getSel();
				// A negative selection or the zone already set sends no request.
				if (sel < 0 || sel == zone)
					return;
				JSONObject json = new JSONObject();
				try {
					json.put("TimeZone", sel);
				} catch (Exception e) {
				}
				DmsClient.request(info, 0, DMS_NET_SET_TIMEZONE, json, new DmsClient.Reply() {
					public void onReply(ParaseDms reply) {
						// Only Status 0 counts as success. A missing Status reads as -1, so it
						// shows the failure toast and keeps the old zone.
						if (reply != null && reply.getJSONObject().optInt("Status", -1) == 0)
							showZone(sel);
						else
							Toast.makeText(AcDevConfig.this, R.string.transfail, Toast.LENGTH_SHORT).show();
					}
				});
			}

			public void cancel() {
			}
		});
		dialog.show();
	}

	private void back() {
		// The same "id" is passed back, so the live view reopens the device this screen showed.
		startActivity(new Intent(this, VideoPlayActity.class).putExtra("id", getIntent().getIntExtra("id", 0)));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
