/*
 * Empties the app's cache folder by deleting its direct entries. A subfolder goes only if it is
 * already empty, and a missing folder makes listFiles return null, so nothing happens.
 */
package com.pridelor.tool;

import com.pridelor.AuthenticateApplication;

import java.io.File;

/**
 * 文件工具
 */
public class FileTool {

	/**
	 * 删除缓存目录里的文件，目录本身保留
	 */
	public static void deleteCache() {
		File[] files = new File(AuthenticateApplication.cacheFilePath).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
