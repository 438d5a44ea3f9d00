/*
 * Converts dp to pixels with the display density, rounding to nearest: 3dp at density 1.5 is 4.5,
 * plus 0.5, truncated to 5px.
 */
package com.pridelor.tool;

import android.content.Context;

/**
 * dp 与 px 的换算
 */
public class DensityUtils {

	public static int dp2px(Context context, float dpVal) {
		return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
