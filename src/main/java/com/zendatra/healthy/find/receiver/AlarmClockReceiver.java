/*
 * Handles a fired medication-reminder alarm. It reads the serialized reminder from the intent
 * extras and acts only while a reminder with the same creation time is still stored. In that case
 * it re-arms the same time slot circle days from now, when circle is nonzero, and posts a
 * notification that opens RemindNotifictionActivity with the name, remark, current time and date.
 * Request code getId() + 1000000 * i matches the codes RemindUtils uses for slot i, so the
 * re-armed alarm stays cancellable by delRemind.
 */
package com.zendatra.healthy.find.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.zendatra.healthy.R;
import com.zendatra.healthy.find.RemindNotifictionActivity;
import com.zendatra.healthy.find.entity.MedicationToRemindEntity;
import com.zendatra.healthy.find.utils.RemindUtils;
import com.zendatra.healthy.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 闹钟广播接收
 *
 */
public class AlarmClockReceiver extends BroadcastReceiver {

	/**
	 * Reassigned on each onReceive to the shared RemindUtils singleton.
	 */
	private RemindUtils remindUtils;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// 被通知的这条数据
		MedicationToRemindEntity remindEntity = (MedicationToRemindEntity) bundle
				.getSerializable("remind");

		// 先检查该条记录是否存在
		remindUtils = RemindUtils.getInstance();

		// If the record was deleted, nothing is re-armed or shown, so the alarm chain for this
		// reminder ends here.
		if (remindUtils.CheckRemind(context, remindEntity.getCreatetime())) {

			// 当前要提醒的是，setTime里面的第几次提醒
			int i = intent.getIntExtra("i", 0);

			// Reuses the whole bundle, including "i", so the next firing knows which slot it
			// belongs to.
			Intent againIntent = new Intent(context, AlarmClockReceiver.class);
			// 下一次提醒同样需要这条数据
			againIntent.putExtras(bundle);
			// Same code as saveRemind for this slot, e.g. id 7 and i = 2 give 2000007. The new
			// alarm therefore replaces the existing one rather than adding a second.
			PendingIntent sender = PendingIntent.getBroadcast(context,
					remindEntity.getId() + 1000000 * i, againIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// 设置下一次闹钟时间
			int circle = remindEntity.getCircle();
			if (circle != 0) {
				// Next time counts from the moment of delivery, not from the slot's clock time.
				// For circle = 1 that is now + 86,400,000 ms, so any delivery delay carries into
				// later days.
				am.set(AlarmManager.RTC_WAKEUP,
						RemindUtils.getNowTimeMinuties()
								+ RemindUtils.getDifferMillis(circle), sender);
				Log.e("log", "创建了下一天的闹钟" + "differDay");
			}

			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Date date = new Date();
			SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
			String time = format1.format(date);

			SimpleDateFormat format2 = new SimpleDateFormat("yyyy年MM月dd日");
			String dateday = format2.format(date);

			Notification notification = new Notification();

			notification.icon = R.drawable.icon;
			notification.tickerText = remindEntity.getMed_name();
			notification.when = System.currentTimeMillis();
			// Replaced by DEFAULT_ALL before notify is called.
			notification.defaults = Notification.DEFAULT_SOUND;

			// 创建一个启动其他Activity的Intent
			Intent intent1 = new Intent(context, RemindNotifictionActivity.class);
			intent1.putExtra("remindname", remindEntity.getMed_name());
			intent1.putExtra("remindremark", remindEntity.getRemark());

			intent1.putExtra("time", time);
			intent1.putExtra("date", dateday);

			Logger.e("remindname" + remindEntity.getMed_name());
			Logger.e("remindremark" + remindEntity.getRemark());
			Logger.e("time" + time);
			Logger.e("date" + dateday);

			intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Shares the alarm's request code but is an activity PendingIntent, so it does not
			// replace the broadcast one. FLAG_UPDATE_CURRENT refreshes the name, remark, time and
			// date extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					remindEntity.getId() + 1000000 * i, intent1,
					PendingIntent.FLAG_UPDATE_CURRENT);

			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.item_remind_notification);
			notification.contentView = remoteViews;
			notification.contentIntent = pendingIntent;
			notification.contentView.setTextViewText(
					R.id.alarmNotificationName, remindEntity.getMed_name());
			notification.contentView.setImageViewResource(
					R.id.alarmNotificationImageView, R.drawable.icon);
			notification.flags = Notification.FLAG_AUTO_CANCEL; // 点击后自动清除
			//通知时声音、灯光、震动一起发生
			notification.defaults = Notification.DEFAULT_ALL;
			// A fixed id means a newer reminder replaces any reminder notification still showing.
			nm.notify(1002, notification);
		}
	}
}
