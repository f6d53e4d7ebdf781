/*
 * Keeps every registered activity in one list and the screens of a multi-step flow in a second
 * list, both held by a lazily created singleton, so other code can close groups of screens at
 * once. Finishing always calls Activity.finish and skips screens that are already finishing. The
 * main list drops finishing screens only when a new screen is added or on exit. The class also
 * starts the home screen, detects the test server from its URL and queues update downloads.
 */
package com.zendatra.healthy.application;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.ui.HomeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Activity 栈管理: 所有页面在 activityStack 中; 注册、找回密码等多步流程的页面另记在临时栈中,
 * 流程完成时一起关闭。
 */
public class AppManager {
	private static AppManager instance;

	private final List<Activity> activityStack = new ArrayList<Activity>();
	private final List<Activity> tempActivityStack = new ArrayList<Activity>();

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addToActivityStack(Activity activity) {
		// 已关闭的页面不再保留
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		activityStack.add(activity);
	}

	public void addToTempActivityStack(Activity activity) {
		tempActivityStack.add(activity);
	}

	/**
	 * 关闭临时栈中的页面并清空临时栈
	 */
	public void finishActivitiesInTemp() {
		for (Activity activity : tempActivityStack) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// The list is cleared after the loop rather than inside it, because removing during the
		// for-each would throw.
		tempActivityStack.clear();
	}

	public void clearTempTask() {
		tempActivityStack.clear();
	}

	/**
	 * 关闭除主页和 self 以外的所有页面
	 */
	public void finishWithoutMainActivityAndSelf(Activity self) {
		for (Activity activity : activityStack) {
			// The home screen and the caller stay open. For example, with the list [Home, A, B]
			// and self = B, only A is finished. The list itself is left unchanged.
			if (activity != self && !(activity instanceof HomeActivity) && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 退出应用: 关闭所有页面
	 */
	public void exitApp(Context context) {
		for (Activity activity : activityStack) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
		tempActivityStack.clear();
	}

	/**
	 * 主页是否还在
	 */
	public static boolean isHomeActive(Activity activity) {
		for (Activity a : getInstance().activityStack) {
			if (a instanceof HomeActivity && !a.isFinishing()) {
				return true;
			}
		}
		return false;
	}

	public static void goHome(Activity activity) {
		activity.startActivity(new Intent(activity, HomeActivity.class));
	}

	/**
	 * 测试服务器时为 true
	 */
	public static boolean isTestEnvironment() {
		return URLs.getURL().startsWith("http://192.168.");
	}

	/**
	 * 下载新版本安装包, 下载完成后由 HomeActivity 的下载完成广播安装
	 */
	public static void updateAPK(Context context, String url) {
		// The download runs in the system DownloadManager, so it goes on after this method
		// returns, and the title is what the system's download notification shows.
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		// 下载到 HomeActivity 的下载完成广播读取的文件
		request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory("com.zendatra.health"), "haojiankang.apk")));
		request.setTitle("健康帮帮");
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		manager.enqueue(request);
	}
}
