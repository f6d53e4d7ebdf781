/*
 * Process-wide settings kept in mutable static fields that other code reads and writes, plus two
 * helpers that build folder paths under the app's private storage. The helpers only compute the
 * paths and do not create the folders.
 */
package com.zendatra.healthy.application;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 全局配置
 */
public class AppConfig {
	/**
	 * 本进程是否已做过多设备登录检查
	 */
	public static boolean fisrtCheck = false;
	/**
	 * 是否正在安装下载的新版本
	 */
	public static boolean isInstalling = false;
	/**
	 * 分享文字中的下载链接
	 */
	public static String targetURL = "http://s.healthserver.example:7072/LoveHealthMain/download.html";
	/**
	 * 拍照/裁剪头像的临时文件
	 */
	public static String UPYUN_localFilePath = Environment.getExternalStorageDirectory()
			+ "/HJK/head_img.png";

	/**
	 * 图片缓存目录
	 */
	public static String getIMGFolderName(Context context) {
		// The folder sits under the cache directory, so the system may delete its files when
		// storage runs low.
		return new File(context.getCacheDir(), "img").getAbsolutePath();
	}

	/**
	 * 日志目录
	 */
	public static String getErrorLogFolderName(Context context) {
		return new File(context.getFilesDir(), "log").getAbsolutePath();
	}
}
