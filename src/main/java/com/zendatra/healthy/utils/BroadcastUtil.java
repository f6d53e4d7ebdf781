/*
 * Wraps LocalBroadcastManager, so intents are sent and received only inside the app's own process.
 * Registration pairs one receiver with one action string. The send methods build an intent for an
 * action and attach integer extras under fixed keys, "success" or "event" and "flag", which
 * receivers must read by the same names. The last overload sends a caller-built intent as given.
 */
package com.zendatra.healthy.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zendatra.healthy.log.Logger;

/**
 * 发送广播的工具类
 * 
 */

public class BroadcastUtil {
	private static final String TAG = BroadcastUtil.class.getSimpleName();

	/**
	 * 注册接收广播，context为上下文
	 * 
	 * @param receiver
	 * @param context
	 * @param action
	 *            为广播类型
	 */
	public static void recBroadcast(BroadcastReceiver receiver, Context context, String action) {
		Logger.d(TAG, "recBroadcast()-注册广播[" + action + "]");
		IntentFilter filter = new IntentFilter();
		// The filter matches this one action only.
		filter.addAction(action);
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
	}

	/**
	 * 解绑广播
	 * 
	 * @param receiver
	 * @param context
	 */
	public static void unregisterBroadcast(BroadcastReceiver receiver, Context context) {
		Logger.d(TAG, "unregisterBroadcast()-解绑广播context=" + context + ",receiver=" + receiver);
		// A null receiver or context is only logged, so LocalBroadcastManager is never called with
		// either one null.
		if (receiver != null && context != null) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
		} else {
			Logger.e(TAG, "unregisterBroadcast()-解绑广播失败。context=" + context + ",receiver=" + receiver);
		}
	}

	/**
	 * 
	 * 发送广播，成功或失败结果
	 * 
	 * @param context
	 * @param success
	 * @param action
	 *            工作信号
	 */
	public static void sendBroadcast(Context context, int success, String action) {

		Intent toService_intent = new Intent(action);// 类型
		// Receivers read the result under the key "success", holding whatever int the caller
		// passed.
		toService_intent.putExtra("success", success); // 向广播接收器传递数据

		LocalBroadcastManager.getInstance(context).sendBroadcast(toService_intent);
	}

	/**
	 * 发送广播
	 * 
	 * @param context
	 * @param event
	 * @param action
	 *            工作信号
	 */
	public static void sendBroadcast(Context context, int event, int flag, String action) {
		Logger.d(TAG, "sendBroadcast()-发送广播到[" + action + "]");
		Intent toService_intent = new Intent(action);// 类型
		Log.e("sendevent", String.valueOf(event));
		// The event and flag extras travel in the same intent, so a receiver reads both keys from
		// one broadcast.
		toService_intent.putExtra("event", event); // 向广播接收器传递数据
		toService_intent.putExtra("flag", flag); // 向广播接收器传递数据

		LocalBroadcastManager.getInstance(context).sendBroadcast(toService_intent);
		Log.e(TAG, "发送成功");
	}

	/**
	 * 发送广播
	 * 
	 * @param context
	 * @param intent
	 */
	public static void sendBroadcast(Context context, Intent intent) {
		Logger.d(TAG, "sendBroadcast()");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
