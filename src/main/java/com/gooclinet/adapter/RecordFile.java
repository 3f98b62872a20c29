package com.gooclinet.adapter;

import java.util.Calendar;

/**
 * One recording on a device: its file name, channel, start and end.
 */
public class RecordFile {
	/** A point in time of a recording. */
	public static class RecordTime {
		private final long millis;

		public RecordTime(long millis) {
			this.millis = millis;
		}

		public Calendar getCalendarFormat() {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(millis);
			return c;
		}
	}

	public String fileName;
	public byte channel;
	public RecordTime startTime, endTime;

	public RecordFile(String fileName, byte channel, long start, long end) {
		this.fileName = fileName;
		this.channel = channel;
		this.startTime = new RecordTime(start);
		this.endTime = new RecordTime(end);
	}
}
