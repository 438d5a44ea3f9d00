/*
 * Reads the display's width and height in pixels from the resources' display metrics. The status
 * bar height comes from looking up the platform dimension status_bar_height by name, and is 0 when
 * no such resource is found.
 */
package com.pridelor.tool;

import android.content.Context;

/**
 * 屏幕尺寸，单位 px
 */
public class ScreenUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 状态栏高度，系统没有给出时为 0
	 */
	public static int getStatusHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
	}
}
