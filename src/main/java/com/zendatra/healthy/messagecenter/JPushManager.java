/*
 * Registers this device's push alias with JPush and logs the result. Outside the test environment
 * setAlias passes the alias through unchanged. Inside it, a non-empty alias gets a "p" prefix.
 * clearAlias sends an empty alias, which is never prefixed. Every call reports back through the
 * one shared static callback, which only logs.
 */
package com.zendatra.healthy.messagecenter;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zendatra.healthy.application.AppManager;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.utils.StringUtils;

import java.util.Set;

public class JPushManager {
	
	public static void clearAlias(Context context) {
		setAlias(context, "");
	}

	public static void setAlias(Context context, String alias) {
		if (!AppManager.isTestEnvironment()) {
			JPushInterface.setAliasAndTags(context, alias, null, mAliasCallback);
		} else {
			if (StringUtils.isEmpty(alias)) {
				JPushInterface.setAliasAndTags(context, alias, null, mAliasCallback);
			} else {
				// Example: in the test environment, alias "42" is registered as "p42".
				alias = "p" + alias;
				JPushInterface.setAliasAndTags(context, alias, null, mAliasCallback);
			}
		}
		// Logs the alias as sent, after any prefix was added.
		Logger.e("JPUSH", "setAlias " + alias);
	}

	/**
	 * 设置别名后返回的操作
	 */
	private static final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			// Only the result code is acted on. 0 means success and 6002 means a timeout. Any
			// other code is logged with its number, and nothing is retried.
			switch (code) {
			case 0:
				logs = "Set alias " + alias + " success";
				Logger.e("JPUSH", logs);
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Logger.e("JPUSH", logs);
				break;
			default:
				logs = "Failed with errorCode = " + code;
				Logger.e("JPUSH", logs);
				break;
			}
		}
	};
	
	public static final String RECEIVE_NEW_JPUSH_NOTIFICATION = "RECEIVE_NEW_JPUSH_NOTIFICATION";
}
