/*
 * Converts between dp and px using the screen density, rounding to nearest, and holds the shared
 * corner radius in px.
 */
package com.zendatra.healthy.utils;

import android.content.Context;

/**
 * dp 与 px 换算
 */
public class DensityUtil {
	/**
	 * 通用圆角半径(px), 由 BaseApplication 启动时设置
	 */
	public static int radius = 8;

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to nearest; at density 1.5, 3 dp
		// gives 4.5 + 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
