package com.sydefen.service;

import android.content.Intent;

/**
 * An alarm that PushServices broadcast (ACTION, with its fields as extras).
 */
public class AlarmMessage {
	public static final String ACTION = "com.sydefen.service.ALARM";
	static final String[] KEYS = { "alarmTime", "channelId", "deviceName", "alarmInfo", "alarmType", "ptype",
			"message" };
	private final String[] values = new String[KEYS.length];

	/** Null unless the intent is an alarm with a device, a channel and a text. */
	public static AlarmMessage getAlarmMessage(Intent intent) {
		if (intent == null || !ACTION.equals(intent.getAction()))
			return null;
		AlarmMessage m = new AlarmMessage();
		for (int i = 0; i < KEYS.length; i++)
			m.values[i] = intent.getStringExtra(KEYS[i]);
		if (m.getDeviceName() == null || m.getChannelId() == null || m.getAlarminfo() == null)
			return null;
		return m;
	}

	public String getAlarmTime() { return values[0]; }
	public String getChannelId() { return values[1]; }
	public String getDeviceName() { return values[2]; }
	public String getAlarminfo() { return values[3]; }
	public String getAlarmType() { return values[4]; }
	public String getPtype() { return values[5]; }
	public String getMessage() { return values[6]; }
}
