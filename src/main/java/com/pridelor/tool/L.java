/*
 * Logging wrapper that drops every message unless BuildConfig.DEBUG is true. The one-argument i
 * and e use the fixed TAG and delegate to the tagged forms; d logs directly with TAG.
 */
package com.pridelor.tool;

import android.util.Log;

import com.pridelor.BuildConfig;

/**
 * 日志工具，只在 BuildConfig.DEBUG 时输出
 */
public class L {
	private static final String TAG = "pridelor";

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void d(String msg) {
		if (BuildConfig.DEBUG)
			Log.d(TAG, msg);
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.e(tag, msg);
	}
}
