package com.sydefen.comm;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

/**
 * One stream: a stored device (its record name), a channel and the device's version. A play-record
 * ident plays a recording rather than live video.
 */
public class SourceIdent {
	private String recordName;
	private final int chanIndex;
	private int version;
	private boolean playRecord;

	private SourceIdent(String recordName, int chanIndex) {
		this.recordName = recordName;
		this.chanIndex = chanIndex;
	}

	/** Null when no such device is stored or the channel is not one of its channels. */
	public static SourceIdent createSourceIdent(String deviceName, byte channel) {
		EyeDeviceInfo info = EyeDeviceManager.getInstance().getDeviceInfo(deviceName);
		if (info == null || channel < 0 || channel >= info.getChanTotal())
			return null;
		return new SourceIdent(deviceName, channel);
	}

	public String getRecordName() { return recordName; }
	public void setRecordName(String recordName) { this.recordName = recordName; }
	public int getChanIndex() { return chanIndex; }
	public int getVersion() { return version; }
	public void setVersion(int version) { this.version = version; }
	public boolean isPlayRecord() { return playRecord; }
	public void setPlayRecord(boolean playRecord) { this.playRecord = playRecord; }
}
