/*
 * Stand-in for a camera of the stand-in server: its data from stubs/data, what it is set to, and
 * what it was sent (pan/tilt commands and position, talk), for tries and tests to read.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Device {
	public final String id, gid, name, user, password, company;
	public final int channels, push;
	public final boolean online;
	/** SD card state: 1 fine, 2 read-only, 3 not formatted. */
	public final int sdcard;
	public volatile int timezone;
	/** The DMS ability reply: pan, network type, upgrade, time lapse. */
	final JsonObject ability;
	final JsonObject recordings;
	public final List<Integer> ptzCommands = new CopyOnWriteArrayList<Integer>();
	public volatile int pan, tilt, zoom, talkBytes;

	Device(JsonObject d) {
		id = d.get("id").getAsString();
		gid = d.get("gid").getAsString();
		name = d.get("name").getAsString();
		user = d.get("user").getAsString();
		password = d.get("password").getAsString();
		company = d.get("company").getAsString();
		channels = d.get("channels").getAsInt();
		push = d.get("push").getAsInt();
		online = d.get("online").getAsBoolean();
		sdcard = d.get("sdcard").getAsInt();
		timezone = d.get("timezone").getAsInt();
		ability = d.has("ability") ? d.getAsJsonObject("ability")
				: JsonParser.parseString("{\"Pan\":1,\"EthDev\":1,\"FUpgrade\":1,\"TIMELAPSE\":1}").getAsJsonObject();
		recordings = d.has("recordings") ? d.getAsJsonObject("recordings") : new JsonObject();
	}

	/** The day's recordings: [name, "HH:mm:ss" start, end]. */
	JsonArray recordings(String day) {
		return recordings.has(day) ? recordings.getAsJsonArray(day) : new JsonArray();
	}

	/** A recording by name: {day, start, end}, or null. */
	String[] recording(String fileName) {
		for (String day : recordings.keySet())
			for (JsonElement r : recordings.getAsJsonArray(day))
				if (r.getAsJsonArray().get(0).getAsString().equals(fileName))
					return new String[] { day, r.getAsJsonArray().get(1).getAsString(),
							r.getAsJsonArray().get(2).getAsString() };
		return null;
	}

	/** One frame's time of a held pan/tilt command: 0 stops, 1-4 move, 5-6 zoom, others the lens. */
	void move(int held) {
		switch (held) {
		case 1: tilt++; break;
		case 2: tilt--; break;
		case 3: pan--; break;
		case 4: pan++; break;
		case 5: zoom++; break;
		case 6: zoom--; break;
		default: break;
		}
	}
}
