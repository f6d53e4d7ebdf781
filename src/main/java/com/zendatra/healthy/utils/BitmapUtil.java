/*
 * Scales a bitmap by a factor into a new filtered bitmap, with each side rounded and kept at least
 * one pixel.
 */
package com.zendatra.healthy.utils;

import android.graphics.Bitmap;

/**
 * 图片缩放
 */
public class BitmapUtil {

	public static Bitmap getScaleBitmap(Bitmap bitmap, float scale) {
		// Math.max keeps a tiny scale from giving a zero side; for example, a 3 px width at 0.1
		// rounds to 0 and becomes 1.
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
