/*
 * Reads up to nine 4-byte ints through MyUtil.bytes2int into header. header[5] is the JSON length
 * and header[3] is the command. The JSON text starts at TransParantData.DMS_WITHOUT_JASON_LEN.
 */
package com.sydefen.protocol;

import common.util.MyUtil;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * A DMS reply, the inverse of TransParantData: nine byte-order-changed 4-byte ints, then dwLen
 * bytes of JSON.
 */
public class ParaseDms {
	private final int[] header = new int[9];
	private JSONObject json = new JSONObject();

	public ParaseDms(byte[] data) {
		MyUtil util = new MyUtil();
		// Stops at the first incomplete int, so a short reply leaves the remaining header entries
		// at 0.
		for (int i = 0; i < header.length && 4 * i + 4 <= data.length; i++)
			header[i] = util.bytes2int(Arrays.copyOfRange(data, 4 * i, 4 * i + 4));
		// Clipped to the bytes actually present. A reply with no JSON part gives len <= 0 and
		// keeps the empty object; unparsable text also leaves an empty object.
		int len = Math.min(header[5], data.length - TransParantData.DMS_WITHOUT_JASON_LEN);
		try {
			if (len > 0)
				json = new JSONObject(new String(data, TransParantData.DMS_WITHOUT_JASON_LEN, len));
		} catch (Exception e) {
			json = new JSONObject();
		}
	}

	public int getCmd() {
		return header[3];
	}

	public JSONObject getJSONObject() {
		return json;
	}
}
