package com.user;

import java.util.ArrayList;

/**
 * Tells the open live views that the user chose to view an alarm, so they close.
 */
public class AlarmListener {
	public interface AlarmCallBack {
		void OnViewAlarm();
	}

	private static final ArrayList<AlarmCallBack> listeners = new ArrayList<AlarmCallBack>();

	public static synchronized void addListener(AlarmCallBack cb) {
		if (!listeners.contains(cb))
			listeners.add(cb);
	}

	public static synchronized void removeListener(AlarmCallBack cb) {
		listeners.remove(cb);
	}

	public static void ViewAlarm() {
		AlarmCallBack[] all;
		synchronized (AlarmListener.class) {
			all = listeners.toArray(new AlarmCallBack[0]);
		}
		for (AlarmCallBack cb : all)
			cb.OnViewAlarm();
	}
}
