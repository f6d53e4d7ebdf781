/*
 * Builds Universal Image Loader display options and passes loads to the loader singleton. Every
 * option set starts from builder(), so all of them cache in memory and on disc, decode as RGB_565
 * and scale exactly. The overloads add placeholders for loading, an empty address and failure, and
 * can also round the corners. The option methods are instance methods and the loading methods are
 * static. ImageLoader must have been initialised before displayImage or loadImage run.
 */
package com.zendatra.healthy.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 网络图片显示选项与加载
 */
public class DisplayTypeUtils {

	/**
	 * Returns a new builder on each call, so option sets built by different calls share no builder
	 * state.
	 */
	private DisplayImageOptions.Builder builder() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY);
	}

	public DisplayImageOptions getCommon() {
		return builder().build();
	}

	/**
	 * @param loading 加载中图片
	 * @param empty 地址为空时的图片
	 * @param fail 加载失败时的图片
	 */
	public DisplayImageOptions getCommon(int loading, int empty, int fail) {
		return builder().showImageOnLoading(loading).showImageForEmptyUri(empty).showImageOnFail(fail).build();
	}

	public DisplayImageOptions getCommon(int loading, int empty, int fail, int radius) {
		// RoundedBitmapDisplayer rounds the corners of the shown bitmap by radius, in px.
		return builder().showImageOnLoading(loading).showImageForEmptyUri(empty).showImageOnFail(fail)
				.displayer(new RoundedBitmapDisplayer(radius)).build();
	}

	public static void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	public static void displayImage(String url, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(url, imageView, options, listener);
	}

	/**
	 * Unlike displayImage, this binds no view; the listener receives the loaded bitmap.
	 */
	public static void loadImage(String url, DisplayImageOptions options, ImageLoadingListener listener) {
		ImageLoader.getInstance().loadImage(url, options, listener);
	}
}
