package com.gooclinet.adapter;

import java.io.Serializable;

/**
 * One alarm waiting in AcMessage: its text, device name, channel and time.
 */
public class AlarmMessage implements Serializable {
	private final String alarminfo, recordName, channelId, alarmtime;

	public AlarmMessage(String alarminfo, String recordName, String channelId, String alarmtime) {
		this.alarminfo = alarminfo;
		this.recordName = recordName;
		this.channelId = channelId;
		this.alarmtime = alarmtime;
	}

	public String alarminfo() { return alarminfo; }
	public String recordName() { return recordName; }
	public String channelId() { return channelId; }
}
