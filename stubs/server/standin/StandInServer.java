/*
 * Stand-in server for tries and tests, on this machine: the user server (MyHttp's encrypted JSON
 * over HTTP), the platform login, the LT push HTTP API (alarm settings under the app's push key;
 * its SDK authorisation always refuses), the phones' push registration (/pda.php), a control entry
 * that raises alarms, the device network (DeviceNetwork) and the push connection (PushServer). Its
 * accounts and devices come from stubs/data/standin.json, the app's push key from its manifest;
 * what it is told (registrations, device settings) lasts for its run.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sydefen.comm.MyHttp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
	public static final int HTTP_PORT = Integer.getInteger("annicam.httpPort", 8620);
	public static final int DEVICE_PORT = Integer.getInteger("annicam.glnkPort", 8621);
	public static final int PUSH_PORT = Integer.getInteger("annicam.pushPort", 8622);
	static final String PUSH_RC4_KEY = "PUSH_RC4_KEY";

	final Map<String, JsonObject> accounts = new HashMap<String, JsonObject>();
	final List<Device> devices = new ArrayList<Device>();
	/** What the server was told, for tries and tests: "path body" lines and push settings. */
	public final List<String> log = new CopyOnWriteArrayList<String>();
	/** Each device's (GID's) latest push registration: flag "1" lets its alarms out. */
	final Map<String, String> pushFlags = new ConcurrentHashMap<String, String>();
	/** The phones registered through /pda.php: token and device list, decrypted. */
	public final Map<String, String> phones = new ConcurrentHashMap<String, String>();
	/** The app's push key: the LT_PUSH_KEY meta-data of its manifest. */
	private final String pushKey;
	private HttpServer http;
	public DeviceNetwork network;
	public PushServer push;

	/** Starts on the default ports with stubs/data/standin.json (or -Dannicam.data). */
	public static StandInServer start() throws IOException {
		File data = new File(System.getProperty("annicam.data", "stubs/data/standin.json"));
		StandInServer s = new StandInServer(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
		s.listen();
		return s;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stand-in server on " + HTTP_PORT + ", " + DEVICE_PORT + ", " + PUSH_PORT);
	}

	StandInServer(String json) throws IOException {
		Matcher key = Pattern.compile("android:name=\"LT_PUSH_KEY\"\\s+android:value=\"([^\"]*)\"").matcher(
				new String(Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()), StandardCharsets.UTF_8));
		pushKey = key.find() ? key.group(1) : null;
		JsonObject data = JsonParser.parseString(json).getAsJsonObject();
		for (JsonElement a : data.getAsJsonArray("accounts"))
			accounts.put(a.getAsJsonObject().get("user").getAsString(), a.getAsJsonObject());
		for (JsonElement d : data.getAsJsonArray("devices"))
			devices.add(new Device(d.getAsJsonObject()));
	}

	public Device device(String gidOrName) {
		for (Device d : devices)
			if (d.gid.equals(gidOrName) || d.name.equals(gidOrName))
				return d;
		return null;
	}

	void listen() throws IOException {
		http = HttpServer.create(new InetSocketAddress("localhost", HTTP_PORT), 0);
		http.createContext("/", this::handle);
		http.start();
		network = new DeviceNetwork(this, DEVICE_PORT);
		push = new PushServer(PUSH_PORT);
	}

	public void stop() {
		http.stop(0);
		network.close();
		push.close();
	}

	private void handle(HttpExchange ex) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			in.transferTo(body);
		}
		String path = ex.getRequestURI().getPath(), request = body.toString("UTF-8");
		log.add(path + " " + request);
		int code = 200;
		String answer;
		try {
			if (path.equals("/user_login")) {
				JsonObject r = platformLogin(form(request));
				code = r.get("retcode").getAsString().equals("0") ? 200 : 401;
				answer = r.toString();
			} else if (path.startsWith("/push/")) {
				JsonObject r = new JsonObject();
				r.addProperty("result", path.equals("/push/alarmset") ? alarmSet(request) : 0);
				answer = r.toString();
			} else if (path.equals("/control/alarm")) {
				JsonObject a = JsonParser.parseString(request).getAsJsonObject();
				JsonObject r = new JsonObject();
				r.addProperty("sent", raiseAlarm(a.get("device").getAsString(), a.get("channel").getAsString(),
						a.has("info") ? a.get("info").getAsString() : "Motion detected"));
				answer = r.toString();
			} else if (path.equals("/ip")) {
				answer = "Your address: [" + ex.getRemoteAddress().getAddress().getHostAddress() + "]";
			} else if (path.equals("/pda.php")) {
				answer = reply(PUSH_RC4_KEY, pda(request));
			} else {
				answer = user(path, request);
			}
		} catch (RuntimeException e) {
			code = 400;
			answer = "{}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> form(String body) {
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : body.split("&"))
			if (pair.contains("="))
				m.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
		return m;
	}

	private static String reply(String key, String re, String... more) {
		JsonObject r = new JsonObject();
		r.addProperty("re", MyHttp.encryptionByRC4(key, re));
		for (int i = 0; i + 1 < more.length; i += 2)
			r.addProperty(more[i], MyHttp.encryptionByRC4(key, more[i + 1]));
		return r.toString();
	}

	/** The user server's encrypted requests. */
	private String user(String path, String request) {
		String[] v = MyHttp.parseJSONDecryption(request, new String[] { "ue", "up", "flag", "text" });
		JsonObject account = accounts.get(v[0]);
		switch (path) {
		case "/sign.php":
			if (account == null || !account.get("password").getAsString().equals(v[1]))
				return reply(MyHttp.KEY, "3");
			if (account.has("retry") && account.remove("retry") != null)
				return reply(MyHttp.KEY, "4");
			return reply(MyHttp.KEY, account.has("repush") ? "5" : "1", "dlist", list(account, "devices", true),
					"clist", list(account, "shared", false));
		case "/cancel.php":
			return reply(MyHttp.KEY, "1");
		case "/register.php":
			if (account != null)
				return reply(MyHttp.KEY, "2");
			JsonObject a = new JsonObject();
			a.addProperty("user", v[0]);
			a.addProperty("password", v[1]);
			a.add("devices", new JsonArray());
			accounts.put(v[0], a);
			return reply(MyHttp.KEY, "1");
		case "/getpwd.php":
			return reply(MyHttp.KEY, account == null ? "2" : "1");
		case "/feedback.php":
			return reply(MyHttp.KEY, v[3].isEmpty() ? "2" : "1");
		default:
			return reply(MyHttp.KEY, "-1");
		}
	}

	/** Device records, ";"-terminated, "|" between fields, as AcLogin.loadAccountInfo reads them. */
	private String list(JsonObject account, String key, boolean own) {
		StringBuilder sb = new StringBuilder();
		if (account.has(key))
			for (JsonElement name : account.getAsJsonArray(key)) {
				Device d = device(name.getAsString());
				String[] f = new String[15];
				java.util.Arrays.fill(f, "");
				f[0] = d.id;
				f[1] = d.gid;
				f[2] = d.name;
				f[3] = d.user;
				f[4] = d.password;
				f[5] = String.valueOf(d.channels);
				if (own) {
					f[6] = String.valueOf(d.push);
					f[12] = d.company;
				}
				sb.append(String.join("|", own ? f : java.util.Arrays.copyOf(f, 6))).append(';');
			}
		return sb.toString();
	}

	private JsonObject platformLogin(Map<String, String> p) {
		JsonObject r = new JsonObject();
		JsonObject account = accounts.get(p.get("username"));
		if (account == null || !account.get("password").getAsString().equals(p.get("userpwd"))) {
			r.addProperty("retcode", "1003");
			return r;
		}
		r.addProperty("retcode", "0");
		r.addProperty("userid", account.get("user").getAsString());
		r.addProperty("sid", Integer.toHexString(account.hashCode()));
		r.addProperty("terminaltype", p.get("terminaltype"));
		JsonArray data = new JsonArray();
		for (JsonElement name : account.getAsJsonArray("devices")) {
			JsonObject d = new JsonObject();
			d.addProperty("devid", device(name.getAsString()).gid);
			d.addProperty("devname", name.getAsString());
			d.addProperty("userid", account.get("user").getAsString());
			data.add(d);
		}
		r.add("data", data);
		return r;
	}

	/**
	 * LT push API alarm setting: 2 for a key other than the app's, 3 for a body that does not parse,
	 * else 1, and each listed device's flag is its latest registration.
	 */
	private int alarmSet(String body) {
		try {
			JsonObject r = JsonParser.parseString(body).getAsJsonObject();
			if (!r.has("authkey") || !r.get("authkey").getAsString().equals(pushKey))
				return 2;
			Map<String, String> flags = new HashMap<String, String>();
			if (r.has("dlist"))
				for (JsonElement e : r.getAsJsonArray("dlist")) {
					JsonObject d = e.getAsJsonObject();
					flags.put(d.get("devno").getAsString(), d.has("flag") ? d.get("flag").getAsString() : "");
				}
			pushFlags.putAll(flags);
			return 1;
		} catch (RuntimeException e) {
			return 3;
		}
	}

	/**
	 * A phone's push registration as AcLogin sends it: the token "app/phone id" and the devices
	 * "company|UID|name|switch;", RC4-encrypted. "-1" for a request that does not decrypt to that.
	 */
	private String pda(String request) {
		String[] v = MyHttp.parseJSONDecryptionByRC4(PUSH_RC4_KEY, request, new String[] { "token", "dlist" });
		if (v == null || v[0].split("/", -1).length != 2)
			return "-1";
		Map<String, String> flags = new HashMap<String, String>();
		for (String device : v[1].split(";")) {
			String[] f = device.split("\\|", -1);
			if (f.length == 4)
				flags.put(f[1], f[3]);
			else if (!device.isEmpty())
				return "-1";
		}
		pushFlags.putAll(flags);
		phones.put(v[0], v[1]);
		return "1";
	}

	/**
	 * Raises a device's alarm on a channel (the control entry, and the start command's alarm step):
	 * it goes out to the app's push connections only when the device's latest push registration has
	 * flag 1. How many connections got it.
	 */
	public int raiseAlarm(String device, String channel, String info) {
		Device d = device(device);
		if (d == null || !"1".equals(pushFlags.get(d.gid)))
			return 0;
		JsonObject alarm = new JsonObject();
		alarm.addProperty("deviceName", device);
		alarm.addProperty("channelId", channel);
		alarm.addProperty("alarmInfo", info);
		alarm.addProperty("alarmTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
		alarm.addProperty("alarmType", "1");
		alarm.addProperty("ptype", "3");
		alarm.addProperty("message", "alarm");
		return push.send("ALARM " + alarm);
	}

	public String toJson(Object o) {
		return new Gson().toJson(o);
	}
}
