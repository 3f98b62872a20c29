/*
 * Stand-in for the P2P device-network library (glnk): the client. It reaches the device network of
 * the stand-in server over TCP (settings annicam.glnkHost / annicam.glnkPort, default
 * localhost:8621), one line a request, and polls the added GIDs' online state.
 */
package glnk.client;

import android.content.Context;

import glnk.io.OnDeviceStatusChangedListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

public class GlnkClient {
	static final int POLL_MS = 2000;
	private static GlnkClient instance;
	private final Map<String, Integer> gids = new LinkedHashMap<String, Integer>();
	private OnDeviceStatusChangedListener listener;
	private boolean autoUpdate;
	private Thread poller;

	public static synchronized GlnkClient getInstance() {
		if (instance == null)
			instance = new GlnkClient();
		return instance;
	}

	static String host() {
		return System.getProperty("annicam.glnkHost", "localhost");
	}

	static int port() {
		return Integer.getInteger("annicam.glnkPort", 8621);
	}

	/** One request line to the device network; its answer line, or null when unreachable. */
	static String request(String line) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(host(), port()), 2000);
			s.setSoTimeout(3000);
			new PrintWriter(s.getOutputStream(), true).println(line);
			return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
		} catch (Exception e) {
			return null;
		}
	}

	public void init(Context app, String user, String date, String password, int a, int b) {
	}

	public void setAppKey(String key) {
	}

	public void setStatusAutoUpdate(boolean autoUpdate) {
		this.autoUpdate = autoUpdate;
	}

	public void setOnDeviceStatusChangedListener(OnDeviceStatusChangedListener listener) {
		this.listener = listener;
	}

	public synchronized void addGID(String gid) {
		if (gid != null && !gids.containsKey(gid))
			gids.put(gid, 0);
	}

	public synchronized void start() {
		if (poller != null)
			return;
		poller = new Thread("glnk-status") {
			public void run() {
				while (poller == this) {
					if (autoUpdate)
						poll();
					try {
						Thread.sleep(POLL_MS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		poller.setDaemon(true);
		poller.start();
	}

	/** Asks the device network for each GID's state and reports those that changed. */
	public void poll() {
		String[] all;
		synchronized (this) {
			all = gids.keySet().toArray(new String[0]);
		}
		for (String gid : all) {
			int status = statusOf(gid);
			Integer old;
			synchronized (this) {
				old = gids.put(gid, status);
			}
			if ((old == null || old != status) && listener != null)
				listener.onChanged(gid, status);
		}
	}

	/** 1 online, -3 offline or unreachable. */
	public static int statusOf(String gid) {
		String answer = request("STATUS " + gid);
		return answer == null ? -3 : Integer.parseInt(answer.trim());
	}

	/** "company:host:port" of the push server the device reports, or null. */
	public String getPushSvrInfo(String gid) {
		String answer = request("PUSHSVR " + gid);
		return answer == null || answer.isEmpty() ? null : answer;
	}

	public synchronized void release() {
		Thread t = poller;
		poller = null;
		if (t != null)
			t.interrupt();
		gids.clear();
	}
}
