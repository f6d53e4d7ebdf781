/*
 * Opens the screen for a tapped push message. If the extra carries a non-blank URL, it opens the
 * WebBrowser activity with that URL. Otherwise it opens MessageViewerActivity with the title, the
 * content and, if present, DATE. It acts only when the extra JSON parses and its ACTION is not
 * null; an empty ACTION still passes.
 */
package com.zendatra.healthy.messagecenter;

import android.content.Context;
import android.content.Intent;

import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.ui.WebBrowser;
import com.zendatra.healthy.utils.StringUtils;

/**
 * 根据推送消息执行对应操作
 */
public class MessageAction {

	public static void doAction(Context context, Message msg) {
		// Each getMessageExtra call parses the JSON again, so the extra is decoded several times
		// per action.
		if (msg != null && msg.getMessageExtra() != null && msg.getMessageExtra().getACTION() != null) {
			if (!StringUtils.isEmpty(msg.getMessageExtra().getURL().trim())) {
				Logger.e("getURL " + msg.getMessageExtra().getURL());
				Intent intent = new Intent(context, WebBrowser.class);
				intent.putExtra("URL", msg.getMessageExtra().getURL());
				// NEW_TASK lets the activity start from a context that is not an Activity, such as
				// a receiver.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

			} else {
				Intent intent = new Intent(context, MessageViewerActivity.class);
				Logger.e("getNotificationTitle " + msg.getNotificationTitle());
				Logger.e("getNotificationContent " + msg.getNotificationContent());
				intent.putExtra("title", msg.getNotificationTitle());
				intent.putExtra("content", msg.getNotificationContent());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (msg.getMessageExtra() != null && msg.getMessageExtra().getDATE() != null)
					intent.putExtra("time", msg.getMessageExtra().getDATE());
				context.startActivity(intent);
			}
		}
	}
}
