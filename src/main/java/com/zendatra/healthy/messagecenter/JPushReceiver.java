/*
 * Every broadcast's extras are built into a Message and logged at error level before the action is
 * checked. Any action other than received or opened is only logged.
 */
package com.zendatra.healthy.messagecenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.zendatra.healthy.log.Logger;

/**
 * 接收极光推送: 收到的通知存入当前用户的消息列表并通知首页和消息中心刷新; 打开通知时标记已读并执行消息的操作
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Message msg = MessageFactory.build(bundle);
		Logger.e("JPUSH", intent.getAction() + "\n" + msg.toString());
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			MessageManager.getInstance(context).addNewMsg(msg);
			context.sendBroadcast(new Intent(JPushManager.RECEIVE_NEW_JPUSH_NOTIFICATION));
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			MessageManager.getInstance(context).readMessage(msg);
			// The refresh broadcast goes out after the message is marked read, so listeners see
			// the new state, and before doAction runs.
			context.sendBroadcast(new Intent(JPushManager.RECEIVE_NEW_JPUSH_NOTIFICATION));
			MessageAction.doAction(context, msg);
		}
	}
}
