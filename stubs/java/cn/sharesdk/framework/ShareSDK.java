/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (a social sharing service, not rebuilt):
 * there is nothing to set up, as OnekeyShare hands on to Android's own share sheet.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
