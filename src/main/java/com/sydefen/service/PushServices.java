/*
 * Each start command carries an action. "stop" clears "is_started" and stops the service. "del"
 * drops the addresses in "url_del" from "url_list" and closes them. Any other action, or a null
 * intent, sets "is_started" and connects every address in "url_list". connections maps each
 * address to its socket and is changed only while the service's lock is held. Each socket has its
 * own thread, which sends the TOKEN line, reads lines until the stream ends, and removes its own
 * map entry on exit. Status goes out both as a broadcast and to the static listener.
 */
package com.sydefen.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.sydefen.LTConstants;
import com.sydefen.utils.PreferenceUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * The push connection: one TCP connection to each "host:port" of "url_list". It sends
 * "TOKEN app_name/phone_imei", keeps the connection (PING while NEED_PING), broadcasts each
 * "ALARM {json}" line as an AlarmMessage, and reports its state as STATUS_ACTION broadcasts.
 */
public class PushServices extends Service {
	public interface ServiceStatusListener {
		void onStatus(String log, String connect);
	}

	public static final String STATUS_ACTION = "com.sydefen.service.GPushStatus";
	public static final String LOG_STATUS = "LOG_STATUS", CONNECT_STATUS = "CONNECT_STATUS";
	/**
	 * Also the socket read timeout, so an idle connection wakes every 30 s to send a PING.
	 */
	static final int PING_MS = 30000;
	private static ServiceStatusListener statusListener;
	private final Map<String, Socket> connections = new HashMap<String, Socket>();

	private static void action(Context context, String action) {
		context.startService(new Intent(context, PushServices.class).setAction(action));
	}

	public static void actionStart(Context context) { action(context, "start"); }
	public static void actionStop(Context context) { action(context, "stop"); }
	/**
	 * "add" falls into the default branch. It connects addresses new to "url_list"; addresses that
	 * are already open are skipped by connect.
	 */
	public static void actionAddAddress(Context context) { action(context, "add"); }
	public static void actionDelAddress(Context context) { action(context, "del"); }

	public static void setStatusListener(ServiceStatusListener listener) {
		statusListener = listener;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is treated as "start".
		String action = intent == null ? "start" : intent.getAction();
		if ("stop".equals(action)) {
			PreferenceUtil.putBoolean(this, "is_started", false);
			// stopSelf leads to onDestroy, which closes every open connection.
			stopSelf();
		} else if ("del".equals(action)) {
			// "url_list" is saved and "url_del" emptied before the sockets are closed.
			Set<String> del = PreferenceUtil.getSetList(this, "url_del", new HashSet<String>());
			Set<String> list = PreferenceUtil.getSetList(this, "url_list", new HashSet<String>());
			list.removeAll(del);
			PreferenceUtil.putSetList(this, "url_list", list);
			PreferenceUtil.putSetList(this, "url_del", new HashSet<String>());
			for (String address : del)
				close(address);
		} else {
			PreferenceUtil.putBoolean(this, "is_started", true);
			for (String address : PreferenceUtil.getSetList(this, "url_list", new HashSet<String>()))
				connect(address);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Iterates over a copy, because close removes entries from the map.
		for (String address : new HashSet<String>(connections.keySet()))
			close(address);
		super.onDestroy();
	}

	/**
	 * Closing the socket makes that connection's blocked readLine throw, so its thread reports the
	 * failure and ends.
	 */
	private synchronized void close(String address) {
		Socket s = connections.remove(address);
		try {
			if (s != null)
				s.close();
		} catch (Exception e) {
		}
	}

	private void status(String log, String connect) {
		sendBroadcast(new Intent(STATUS_ACTION).putExtra(LOG_STATUS, log).putExtra(CONNECT_STATUS, connect));
		// Called on the connection's worker thread, not the main thread.
		if (statusListener != null)
			statusListener.onStatus(log, connect);
	}

	private synchronized void connect(final String address) {
		// The entry is put before the thread starts, so a second connect for the same address
		// returns here at once.
		if (connections.containsKey(address))
			return;
		final Socket s = new Socket();
		connections.put(address, s);
		new Thread("push " + address) {
			public void run() {
				try {
					// The last colon splits host from port, so "host:9000" gives host "host" and
					// port 9000. An address without a colon throws, and is reported as "connect
					// failed".
					int colon = address.lastIndexOf(':');
					s.connect(new InetSocketAddress(address.substring(0, colon),
							Integer.parseInt(address.substring(colon + 1))), 5000);
					s.setSoTimeout(PING_MS);
					// autoFlush is on, so each println, the TOKEN line and every PING, is sent
					// immediately.
					PrintWriter out = new PrintWriter(s.getOutputStream(), true);
					out.println("TOKEN " + PreferenceUtil.getString(PushServices.this, "app_name", "") + "/"
							+ PreferenceUtil.getString(PushServices.this, "phone_imei", ""));
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
					status("connected " + address, address);
					while (true) {
						String line;
						try {
							line = in.readLine();
						} catch (SocketTimeoutException e) {
							if (LTConstants.NEED_PING)
								out.println("PING");
							continue;
						}
						// null means the server closed the stream.
						if (line == null)
							break;
						if (line.startsWith("ALARM "))
							alarm(new JSONObject(line.substring(6)));
					}
				} catch (Exception e) {
					status("connect failed " + address + ": " + e.getMessage(), "");
				}
				synchronized (PushServices.this) {
					// Removes the entry only if it still maps to this socket, so a newer socket
					// for the same address is left in place.
					if (connections.get(address) == s)
						connections.remove(address);
				}
				status("disconnected " + address, "");
			}
		}.start();
	}

	private void alarm(JSONObject json) {
		// setPackage limits delivery to this app's own receivers.
		Intent intent = new Intent(AlarmMessage.ACTION).setPackage(getPackageName());
		for (String key : AlarmMessage.KEYS)
			if (json.has(key))
				intent.putExtra(key, json.optString(key));
		sendBroadcast(intent);
		status("alarm " + json.optString("deviceName"), "");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
