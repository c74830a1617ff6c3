package com.norrolor.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON helpers: org.json for flat string maps; typed objects are filled through their setters, with Gson
 * converting each value. The map readers return an empty map or list when the text is missing or not the expected JSON.
 */
public class JsonHelper {
	/** Whole numbers inside untyped values (a share's friendsList maps) stay whole: userId 12, not 12.0. */
	private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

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
		if (json == null)
			throw new JSONException("empty json");
		return fill(new JSONObject(json), clazz);
	}

	public static <T> ArrayList<T> parseList(String json, Class<T> clazz) {
		try {
			JSONArray array = new JSONArray(json);
			ArrayList<T> list = new ArrayList<T>();
			for (int i = 0; i < array.length(); i++)
				list.add(fill(array.getJSONObject(i), clazz));
			return list;
		} catch (JSONException e) {
			throw new JsonParseException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] parseArray(String json, Class<T> clazz) {
		ArrayList<T> list = parseList(json, clazz);
		return list.toArray((T[]) Array.newInstance(clazz, list.size()));
	}

	public static Object transJsonArray(List<Map> list) {
		return new JSONArray(list);
	}

	/** Each field through its setter (the models derive values there, e.g. split "a,b" paths), else set as is. */
	private static <T> T fill(JSONObject object, Class<T> clazz) throws JSONException {
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			T t = constructor.newInstance();
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				Object value = object.get(key);
				if (value == JSONObject.NULL)
					continue;
				String text = value instanceof String ? JSONObject.quote((String) value) : value.toString();
				Method setter = setter(clazz, key, value instanceof String);
				if (setter != null) {
					setter.invoke(t, (Object) GSON.fromJson(text, setter.getGenericParameterTypes()[0]));
				} else {
					for (Class<?> c = clazz; c != Object.class; c = c.getSuperclass()) {
						try {
							Field field = c.getDeclaredField(key);
							field.setAccessible(true);
							field.set(t, GSON.fromJson(text, field.getGenericType()));
							break;
						} catch (NoSuchFieldException e) {
							// a superclass may hold it
						}
					}
				}
			}
			return t;
		} catch (ReflectiveOperationException | JsonParseException e) {
			throw new JSONException(clazz.getSimpleName() + ": " + e);
		}
	}

	private static Method setter(Class<?> clazz, String key, boolean text) {
		Method found = null;
		String name = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
		for (Method m : clazz.getMethods())
			if (m.getName().equals(name) && m.getParameterTypes().length == 1
					&& (found == null || text && m.getParameterTypes()[0] == String.class))
				found = m;
		return found;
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
