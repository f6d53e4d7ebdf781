/*
 * Application subclass that stores itself in a static field during onCreate. It sets up shared
 * services once per process: a corner radius converted from 4dp, the image loader with its default
 * configuration, and the push client. The Volley queue and the rank helper are built lazily on
 * first request under the object's lock, so each is created only once.
 */
package com.zendatra.healthy.application;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zendatra.healthy.minescorecoin.MineRankHelper;
import com.zendatra.healthy.utils.DensityUtil;

/**
 * 应用入口: 网络请求队列、图片加载器、推送客户端、积分帮助类
 */
public class BaseApplication extends Application {
	/**
	 * Null until onCreate has run.
	 */
	private static BaseApplication instance;

	private RequestQueue mRequestQueue;
	private MineRankHelper mRankHelper;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DensityUtil.radius = DensityUtil.dip2px(this, 4);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		JPushInterface.init(this);
	}

	public synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	public synchronized MineRankHelper getRankHelper() {
		if (mRankHelper == null) {
			mRankHelper = new MineRankHelper(this);
		}
		return mRankHelper;
	}
}
