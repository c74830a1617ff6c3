package com.norrolor.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON helpers: org.json for flat string maps, Gson for typed objects. The map readers return an
 * empty map or list when the text is missing or not the expected JSON.
 */
public class JsonHelper {
	/** Lists of paths (T1Event imagePath, videoPath, cameras) come as comma-separated text, as their setters take them. */
	private static final Gson GSON = new GsonBuilder().registerTypeAdapter(String[].class, (JsonDeserializer<String[]>) (e, t, c) ->
			e.isJsonArray() ? new Gson().fromJson(e, String[].class) : e.getAsString().split(",")).create();

	/** Top-level fields as strings; nested objects and arrays stay as JSON text, JSON null is null. */
	public static HashMap<String, String> transHashMap(String json) {
		try {
			return toMap(new JSONObject(json));
		} catch (JSONException | NullPointerException e) {
			return new HashMap<String, String>();
		}
	}

	public static ArrayList<HashMap<String, String>> transHashMaps(String jsonArray) {
		try {
			return toMaps(new JSONArray(jsonArray));
		} catch (JSONException | NullPointerException e) {
			return new ArrayList<HashMap<String, String>>();
		}
	}

	/** The objects of the array held in field arrayField. */
	public static List<HashMap<String, String>> obtianFieldMaps(String json, String arrayField) {
		try {
			return toMaps(new JSONObject(json).getJSONArray(arrayField));
		} catch (JSONException | NullPointerException e) {
			return new ArrayList<HashMap<String, String>>();
		}
	}

	public static String transValue(String json, String key) {
		return transHashMap(json).get(key);
	}

	public static <T> T parseObject(String json, Class<T> clazz) throws JSONException {
		try {
			T t = GSON.fromJson(json, clazz);
			if (t == null)
				throw new JSONException("empty json");
			return t;
		} catch (JsonParseException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public static <T> ArrayList<T> parseList(String json, Class<T> clazz) {
		return GSON.fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] parseArray(String json, Class<T> clazz) {
		return (T[]) GSON.fromJson(json, Array.newInstance(clazz, 0).getClass());
	}

	public static Object transJsonArray(List<Map> list) {
		return new JSONArray(list);
	}

	private static HashMap<String, String> toMap(JSONObject object) throws JSONException {
		HashMap<String, String> map = new HashMap<String, String>();
		for (Iterator<String> keys = object.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, object.isNull(key) ? null : object.get(key).toString());
		}
		return map;
	}

	private static ArrayList<HashMap<String, String>> toMaps(JSONArray array) throws JSONException {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < array.length(); i++)
			list.add(toMap(array.getJSONObject(i)));
		return list;
	}
}
