/*
 * Turns JSON text into objects of a given class using one shared Gson instance.
 */
package com.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON to entities with Gson.
 */
public class GsonUtils {
	private static final Gson gson = new Gson();

	public static <T> List<T> jsonToList(String json, Class<T> cls) throws IOException {
		List<T> list = new ArrayList<T>();
		try {
			// Maps each array element separately. Input that is not an array, or is not valid
			// JSON, surfaces as an IOException that wraps the runtime error, and no partial list
			// is returned.
			for (JsonElement e : JsonParser.parseString(json).getAsJsonArray())
				list.add(gson.fromJson(e, cls));
		} catch (RuntimeException e) {
			throw new IOException(e);
		}
		return list;
	}

	public static <T> T jsonToEntity(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}
}
