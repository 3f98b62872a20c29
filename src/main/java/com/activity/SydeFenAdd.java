/*
 * A form for one device. When "current" names a stored device, it fills the fields and saves edits
 * to that record; otherwise saving creates a new record. Save checks the name, the address and
 * that the name is not taken, then writes the fields. It stores the record under its name and
 * passes it to NewPushService.upDateAlarmStatus.
 */
package com.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gooclient.annicam.R;
import com.obvaLia.NewPushService;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

/**
 * Adds a device, or edits the one named by "current": name, UID or "host:port",
 * user, password, channels and the alarm switch.
 */
public class SydeFenAdd extends Activity {
	private EditText name, uid, user, password, channels;
	private CheckBox alarm;
	private EyeDeviceInfo editing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sydefen_add);
		name = (EditText) findViewById(R.id.et_name);
		uid = (EditText) findViewById(R.id.et_uid);
		user = (EditText) findViewById(R.id.et_user);
		password = (EditText) findViewById(R.id.et_password);
		channels = (EditText) findViewById(R.id.et_channels);
		alarm = (CheckBox) findViewById(R.id.cb_alarm);
		// When this gives null the screen works in add mode.
		editing = EyeDeviceManager.getInstance().getDeviceInfo(getIntent().getStringExtra("current"));
		((TextView) findViewById(R.id.title_center_dev)).setText(editing == null ? R.string.add_device : R.string.edit_device);
		if (editing != null) {
			name.setText(editing.getDeviceName());
			// A device without a UID shows host:port in the same field, and save splits it back
			// apart.
			uid.setText(editing.getUID() != null && !editing.getUID().isEmpty() ? editing.getUID()
					: editing.getHost() + ":" + editing.getPort());
			user.setText(editing.getUser());
			password.setText(editing.getPassword());
			// The "ChanTotal" and "isselector" extras, when present, override the stored channel
			// count and alarm flag.
			channels.setText(String.valueOf(getIntent().getIntExtra("ChanTotal", editing.getChanTotal())));
			alarm.setChecked(getIntent().getBooleanExtra("isselector", editing.getAlarmOpen() == 1));
		}
		findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		EyeDeviceManager manager = EyeDeviceManager.getInstance();
		String n = name.getText().toString().trim(), id = uid.getText().toString().trim();
		// A stored device with the same name is accepted only if it is the one being edited, so
		// renaming onto another device's name is refused.
		EyeDeviceInfo other = manager.getDeviceInfo(n);
		int error = n.isEmpty() ? R.string.add_name_empty : id.isEmpty() ? R.string.add_uid_empty
				: other != null && other != editing ? R.string.add_name_used : 0;
		if (error != 0) {
			Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
			return;
		}
		EyeDeviceInfo info = editing;
		// A new record is created under the entered name. An edited record whose name changed is
		// renamed before its fields are written.
		if (info == null)
			info = manager.createDeviceInfo(n);
		else if (!info.getDeviceName().equals(n))
			manager.renameDevice(info, n);
		// Any colon means host:port, split at the last colon. "abc:8000" gives host "abc" and port
		// 8000, "a:b:80" gives host "a:b", and a non-numeric port gives 0. The UID is cleared.
		if (id.contains(":")) {
			info.setUID("");
			info.setHost(id.substring(0, id.lastIndexOf(':')));
			try {
				info.setPort(Integer.parseInt(id.substring(id.lastIndexOf(':') + 1)));
			} catch (NumberFormatException e) {
				info.setPort(0);
			}
		} else {
			info.setUID(id);
			info.setHost("");
		}
		info.setUser(user.getText().toString());
		info.setPassword(password.getText().toString());
		// The count is clamped to 1 to 16: "40" gives 16 and "0" gives 1. Blank or non-numeric
		// input keeps 1.
		int chan = 1;
		try {
			chan = Math.max(1, Math.min(16, Integer.parseInt(channels.getText().toString().trim())));
		} catch (NumberFormatException e) {
		}
		info.setChanTotal((byte) chan);
		info.setAlarmOpen(alarm.isChecked() ? 1 : 0);
		// Saved under the new name, after any rename above.
		manager.saveStore(n);
		NewPushService.upDateAlarmStatus(info);
		finish();
	}
}
