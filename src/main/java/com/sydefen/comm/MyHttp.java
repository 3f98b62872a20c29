/*
 * Combines a one-shot asynchronous POST with static string helpers. startPost starts a new thread
 * for each call, runs NetUtils.post, turns any exception into null, and posts the result to the
 * main looper for the callback. The helpers RC4-encrypt UTF-8 text to lowercase hex and back, and
 * decrypt chosen JSON fields with the fixed KEY. Two more helpers check password characters and
 * length, and split on a literal separator.
 */
package com.sydefen.comm;

import android.os.Handler;
import android.os.Looper;

import com.util.NetUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The user server's requests: a JSON body POSTed to baseUrl + path on a worker thread, the answer
 * (null on failure) handed to the callback on the main thread. Values travel encrypted: RC4, as
 * hex text.
 */
public class MyHttp {
	public interface MyHttpCallBack {
		void onGetHttpResult(String result);
	}

	public static final String KEY = "MYHTTP_RC4_KEY";
	private final MyHttpCallBack cb;
	private final String url, postJson;

	public MyHttp(MyHttpCallBack cb, String baseUrl, String path, String postJson) {
		this.cb = cb;
		this.url = baseUrl + path;
		this.postJson = postJson;
	}

	public void startPost() {
		// Bound to the main looper whatever thread calls startPost, so the callback always runs on
		// the main thread.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				final String result = post();
				main.post(new Runnable() {
					public void run() {
						cb.onGetHttpResult(result);
					}
				});
			}
		}.start();
	}

	private String post() {
		try {
			return NetUtils.post(url, postJson);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The same function encrypts and decrypts: it runs key scheduling over a 256-entry table, then
	 * XORs each byte with the generated keystream. The key must be non-empty, because an empty key
	 * throws ArithmeticException at i % k.length.
	 */
	private static byte[] rc4(String key, byte[] data) {
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		int[] s = new int[256];
		for (int i = 0; i < 256; i++)
			s[i] = i;
		for (int i = 0, j = 0; i < 256; i++) {
			// & 0xff turns the signed key byte into 0..255 and keeps j a valid table index.
			j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
			int t = s[i]; s[i] = s[j]; s[j] = t;
		}
		byte[] out = new byte[data.length];
		for (int n = 0, i = 0, j = 0; n < data.length; n++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i]; s[i] = s[j]; s[j] = t;
			out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
		}
		return out;
	}

	public static String encryptionByRC4(String key, String data) {
		StringBuilder hex = new StringBuilder();
		for (byte b : rc4(key, data.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	public static String decryptionByRC4(String key, String hex) {
		// Two hex characters per byte, so an odd last character is dropped. A pair that is not hex
		// throws NumberFormatException. The cast wraps, so "ff" becomes 255 and then -1.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return new String(rc4(key, data), StandardCharsets.UTF_8);
	}

	public static String encryption(String data) {
		return encryptionByRC4(KEY, data);
	}

	public static String[] parseJSONDecryption(String json, String[] keys) {
		return parseJSONDecryptionByRC4(KEY, json, keys);
	}

	public static String[] parseJSONDecryptionByRC4(String key, String json, String[] keys) {
		try {
			JSONObject obj = new JSONObject(json);
			String[] values = new String[keys.length];
			for (int i = 0; i < keys.length; i++)
				values[i] = decryptionByRC4(key, obj.optString(keys[i]));
			return values;
		} catch (Exception e) {
			return null;
		}
	}

	/** 0: fine; -1: a character other than printable ASCII; -2: length outside len[0]..len[1]. */
	public static int spaceVerification(String pwd, int[] len) {
		// Characters are checked before length, so "a b" returns -1 even when its length is also
		// out of range. "abc" with len {6, 16} returns -2.
		for (char c : pwd.toCharArray())
			if (c <= ' ' || c > '~')
				return -1;
		return pwd.length() < len[0] || pwd.length() > len[1] ? -2 : 0;
	}

	public static String[] split(String data, String sep) {
		if (data == null || sep == null)
			return null;
		ArrayList<String> strs = new ArrayList<String>();
		int index;
		// The separator is matched literally, not as a regex. "a,,b" split on "," gives "a", ""
		// and "b", and a trailing separator adds a final "".
		while ((index = data.indexOf(sep)) != -1) {
			strs.add(data.substring(0, index));
			data = data.substring(index + sep.length());
		}
		strs.add(data);
		return strs.toArray(new String[0]);
	}
}
