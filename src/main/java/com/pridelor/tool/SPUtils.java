/*
 * Reads and writes string values in one private preferences file, FILE_NAME, shared by every
 * caller. put uses commit, which writes to disk before returning. get returns the stored string,
 * or defaultValue when the key is absent, typed as Object so callers cast it.
 */
package com.pridelor.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在同一个 SharedPreferences 文件里的数据
 */
public class SPUtils {
	public static final String FILE_NAME = "share_data";

	public static void put(Context context, String key, String value) {
		getSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static Object get(Context context, String key, String defaultValue) {
		return getSharedPreferences(context).getString(key, defaultValue);
	}

	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}
}
