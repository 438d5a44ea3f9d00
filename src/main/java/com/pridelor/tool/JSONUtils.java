/*
 * Reads typed values out of org.json objects and arrays, returning a caller default or null
 * instead of throwing when a key is missing or has the wrong type. An empty key skips the lookup
 * and returns the default at once. The isPrintException flag decides whether caught exceptions are
 * printed.
 */
package com.pridelor.tool;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json工具类
 */

public class JSONUtils {
	public static boolean isPrintException = true;

	/**
	 * Throwing here stops the class from being instantiated, even by reflection.
	 */
	private JSONUtils() {
		throw new AssertionError();
	}

	/**
	 * 根据json中的key得到对应的string
	 */
	public static String getString(JSONObject json, String key,String defStr) {
		if (!TextUtils.isEmpty(key))
			try {
				// Android's org.json coerces non-string values to their string form, so a number 5
				// comes back as "5".
				defStr = json.getString(key);
			} catch (JSONException e) {
				if (isPrintException)
					e.printStackTrace();
			}
		return defStr;
	}

	/**
	 * 根据json中的key得到对应的int
	 */
	public static int getInt(JSONObject json, String key,int defInt) {
		if (!TextUtils.isEmpty(key))
			try {
				defInt = json.getInt(key);
			} catch (JSONException e) {
				if (isPrintException)
					e.printStackTrace();
			}
		return defInt;
	}
	

	/**
	 * 根据json中的key得到对应的boolean
	 */
	public static boolean getBoolean(JSONObject json, String key,boolean defBoolean) {
		if (!TextUtils.isEmpty(key))
			try {
				defBoolean = json.getBoolean(key);
			} catch (JSONException e) {
				if (isPrintException)
					e.printStackTrace();
			}
		return defBoolean;
	}
	

	/**
	 * 根据json中的key得到对应的jsonObject
	 */
	public static JSONObject getJsonObject(JSONObject json, String key) {
		JSONObject result = null;
		if (!TextUtils.isEmpty(key))
			try {
				result = json.getJSONObject(key);
			} catch (JSONException e) {
				if (isPrintException)
					e.printStackTrace();
			}
		return result;
	}
	
	/**
	 * 根据json中的key得到对应的JSONArray
	 */
	public static JSONArray getArrayObject(JSONObject json, String key) {
		JSONArray result = null;
		if (!TextUtils.isEmpty(key))
			try {
				result = json.getJSONArray(key);
			} catch (JSONException e) {
				if (isPrintException)
					e.printStackTrace();
			}
		return result;
	}
	
	/**
	 * 根据JSONArray中的下标得到对应的jsonObject
	 */
	public static JSONObject getObjectByIndex(JSONArray array, int index) {
		JSONObject result = null;
		if (array != null)
			try {
				// An index outside the array, or an element that is not an object, yields null
				// instead of an exception.
				result = array.getJSONObject(index);
			} catch (Exception e) {
				if (isPrintException)
					e.printStackTrace();
			}
		return result;
	}

}
