/*
 * Reports whether external storage is mounted with read and write access, and gives its root as an
 * absolute path.
 */
package com.pridelor.tool;

import android.os.Environment;

/**
 * 存储卡工具
 */
public class SDCardUtils {

	/**
	 * 存储卡是否可用
	 */
	public static boolean isSDCardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 存储卡的路径，结尾没有 /
	 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
