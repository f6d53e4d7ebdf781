/*
 * Loads, crops and scales pictures. getPath turns a picked Uri into a file path, copying the
 * content of a content Uri into the cache directory. getImageFromPath decodes that file within a
 * size bound, first with a power-of-two sample size and then by exact scaling. getCropImageByScale
 * crops the centre to the target aspect ratio and scales to the exact size, and resizeImage is the
 * final scaling step for both.
 */
package com.zendatra.healthy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片读取、缩放与裁剪
 */
public class PictureHelper {

	/**
	 * 按目标宽高比居中裁剪后缩放到 width x height
	 */
	public static Bitmap getCropImageByScale(Context context, Bitmap bitmap, int width, int height) {
		int srcW = bitmap.getWidth();
		int srcH = bitmap.getHeight();
		int cropW = srcW;
		// Starts with the full width and the height that width implies; if that is taller than the
		// bitmap, it uses the full height instead. For example, 1000x500 to 200x200 gives cropH
		// 1000, which is more than 500, so a 500x500 square is cut from x = 250.
		int cropH = srcW * height / width;
		if (cropH > srcH) {
			cropH = srcH;
			cropW = srcH * width / height;
		}
		Bitmap cropped = Bitmap.createBitmap(bitmap, (srcW - cropW) / 2, (srcH - cropH) / 2, cropW, cropH);
		return resizeImage(cropped, width, height);
	}

	/**
	 * 读取图片文件, 缩小到不超过 maxWidth x maxHeight; 读取失败返回 null
	 */
	public static Bitmap getImageFromPath(Context context, String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while halving again would still leave a side at or above its bound.
		// For example, 4000x3000 with a 1000x1000 bound: 2000 >= 1000 gives 2, then 1000 >= 1000
		// gives 4, then 500 and 375 stop the loop, so the file decodes at 1000x750.
		while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
			return bitmap;
		}
		// Power-of-two sampling can leave the picture above the bound; using the smaller ratio
		// keeps the aspect and brings both sides within it.
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		return resizeImage(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale));
	}

	/**
	 * 相册或文档选择器返回的 Uri 对应的文件路径; content Uri 的内容先复制到缓存目录的文件中
	 */
	public static String getPath(Context context, Uri uri) {
		// A file Uri already names a path, so no copy is made.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			// Each content pick is copied to a new, uniquely named file.
			File copy = File.createTempFile("picked", ".img", context.getCacheDir());
			try (OutputStream out = new FileOutputStream(copy)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
			}
			return copy.getPath();
		} catch (IOException e) {
			// Any read or copy failure gives null.
			return null;
		}
	}

	public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
