/*
 * Keeps every stored camera in memory and mirrors it in SharedPreferences. The list loads lazily
 * on the first lookup. Writes go through saveStore, renameDevice and removeDevice, and each of
 * them also rewrites the saved order. The company-ID map and the listener are held in memory only.
 */
package common.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.AppConfig;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The device store. Devices are kept in insertion order (the position every list and the "id"
 * extra use) and persisted one by one in the "devices" preferences, each as JSON under its name.
 */
public class EyeDeviceManager {
	public interface DeviceManagerCallBack {
		void updataDeviceList();
	}

	/**
	 * This key holds a JSON array of device names in list order, and loadStoreAll rebuilds the
	 * list from it.
	 */
	private static final String ORDER = "#order";
	private static EyeDeviceManager instance;
	private final LinkedList<EyeDeviceInfo> devices = new LinkedList<EyeDeviceInfo>();
	/**
	 * This map is never persisted, so it is empty again after each process start.
	 */
	private final HashMap<String, String> companyIds = new HashMap<String, String>();
	private final Gson gson = new Gson();
	/**
	 * prefs() needs this to be non-null; setContext replaces it with the application context.
	 */
	private Context context = AppConfig.context;
	private boolean loaded;
	private DeviceManagerCallBack listener;

	public static synchronized EyeDeviceManager getInstance() {
		if (instance == null)
			instance = new EyeDeviceManager();
		return instance;
	}

	public void setContext(Context context) {
		this.context = context.getApplicationContext();
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("devices", Context.MODE_PRIVATE);
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * A name in the order array with no stored JSON is skipped. Bad order JSON stops the loop,
	 * keeps the devices read so far and still sets loaded.
	 */
	public synchronized void loadStoreAll() {
		devices.clear();
		SharedPreferences sp = prefs();
		try {
			JSONArray order = new JSONArray(sp.getString(ORDER, "[]"));
			for (int i = 0; i < order.length(); i++) {
				String json = sp.getString(order.getString(i), null);
				if (json != null)
					devices.add(gson.fromJson(json, EyeDeviceInfo.class));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		loaded = true;
	}

	private LinkedList<EyeDeviceInfo> list() {
		if (!loaded)
			loadStoreAll();
		return devices;
	}

	/**
	 * This returns the live list and not a copy, so changes the caller makes alter the store in
	 * memory.
	 */
	public synchronized LinkedList<EyeDeviceInfo> findAllAtList() {
		return list();
	}

	public synchronized EyeDeviceInfo getDeviceInfo(String name) {
		for (EyeDeviceInfo info : list())
			if (info.getDeviceName().equals(name))
				return info;
		return null;
	}

	public synchronized EyeDeviceInfo findDeviceByUID(String gid) {
		for (EyeDeviceInfo info : list())
			if (gid != null && gid.equals(info.getUID()))
				return info;
		return null;
	}

	/**
	 * The device is added only in memory; it is not written until saveStore is called with its
	 * name.
	 */
	public synchronized EyeDeviceInfo createDeviceInfo(String name) {
		EyeDeviceInfo info = new EyeDeviceInfo(name);
		list().add(info);
		return info;
	}

	public synchronized void saveStore(String name) {
		EyeDeviceInfo info = getDeviceInfo(name);
		// The order is rebuilt from all devices in memory, unsaved ones included. Example: with a
		// saved and b only created, the order becomes ["a","b"], and b is skipped at the next
		// load.
		if (info != null)
			prefs().edit().putString(name, gson.toJson(info)).putString(ORDER, order()).commit();
	}

	/** Renames a stored device, keeping its place. */
	public synchronized void renameDevice(EyeDeviceInfo info, String name) {
		// The old key is removed first, and saveStore then writes the new key and the order.
		// Example: ["a","b"] with a renamed to c becomes ["c","b"].
		prefs().edit().remove(info.getDeviceName()).commit();
		info.setDeviceName(name);
		saveStore(name);
	}

	public synchronized void removeDevice(String name) {
		// An unknown name makes remove(null) a no-op, but its key is still removed and the order
		// is rewritten.
		list().remove(getDeviceInfo(name));
		prefs().edit().remove(name).putString(ORDER, order()).commit();
	}

	/** Forgets every device, in memory and in storage. */
	public synchronized void removeAll(int unused) {
		devices.clear();
		// Setting loaded keeps list() from reloading the prefs that were just cleared.
		loaded = true;
		prefs().edit().clear().commit();
	}

	private String order() {
		JSONArray order = new JSONArray();
		for (EyeDeviceInfo info : devices)
			order.put(info.getDeviceName());
		return order.toString();
	}

	public void setCompanyIDMapFor(String uid, String companyId) {
		companyIds.put(uid, companyId);
	}

	public String getCompanyIDMapBy(String uid) {
		return companyIds.get(uid);
	}

	public void setListener(DeviceManagerCallBack listener) {
		this.listener = listener;
	}

	public void updataDeviceList() {
		if (listener != null)
			listener.updataDeviceList();
	}
}
