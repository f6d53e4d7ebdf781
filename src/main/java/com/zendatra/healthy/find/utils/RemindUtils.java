/*
 * Schedules and cancels medication reminder alarms that target AlarmClockReceiver. saveRemind
 * splits the comma-separated "HH:mm" times and sets one RTC_WAKEUP alarm per slot with request
 * code id + 1000000 * i. delRemind rebuilds the same codes to cancel them. CheckRemind looks up
 * the reminder by creation time, and the receiver uses that to decide whether to continue.
 */
package com.zendatra.healthy.find.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zendatra.healthy.find.dao.MedRemindDao;
import com.zendatra.healthy.find.entity.MedicationToRemindEntity;
import com.zendatra.healthy.find.receiver.AlarmClockReceiver;

import java.util.Calendar;

public class RemindUtils {

    /**
     * Lazily created singleton; only CheckRemind needs the instance.
     */
    private static RemindUtils remindUtils;

    public static synchronized RemindUtils getInstance() {
        if (remindUtils == null) {
            remindUtils = new RemindUtils();
        }

        return remindUtils;
    }

    // 获取当前时间
    public static long getNowTimeMinuties() {
        return System.currentTimeMillis();
    }

    // 判断设置的提醒时间是否大于当前时间
    public static boolean differSetTimeAndNowTime(long setTime) {
        // A time equal to now still counts as not past.
        if (setTime >= getNowTimeMinuties()) {
            return true;
        }
        return false;
    }

    // 获取延时天数的毫秒数 ，“differDays”为正值，表示延时differDays天；为负值，表示提前differDays天
    public static long getDifferMillis(int differDays) {
        // The 24L forces long arithmetic. For example, 30 days is 2,592,000,000 ms, which would
        // overflow an int.
        return differDays * 24L * 60 * 60 * 1000;
    }

    // 删除提醒
    public static void delRemind(Context context, String settime, int remindId) {
        // 取消闹钟
        String[] setTime = settime.split(",");
        // The slot count must match the one used when saving, or alarms for higher slots stay set.
        for (int i = 0; i < setTime.length; i++) {
            // Extras are left out because PendingIntent matching ignores them; the target class
            // plus the request code identify the alarm.
            Intent intent = new Intent(context, AlarmClockReceiver.class);
            PendingIntent sender = PendingIntent.getBroadcast(context,
                    remindId + 1000000 * i, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(sender);
        }
    }

    public static void saveRemind(Context context, MedicationToRemindEntity remindEntity) {
        String[] setTime = remindEntity.getTime().split(",");

        for (int i = 0; i < setTime.length; i++) {
            Calendar c = Calendar.getInstance();

            // Each slot must be "H:mm"; "08:30" gives 8 and 30, and non-numeric text throws
            // NumberFormatException.
            int hourOfDay = Integer.valueOf(setTime[i].split(":")[0]);
            int minute = Integer.valueOf(setTime[i].split(":")[1]);

            // Today's date with the slot's hour and minute, seconds and milliseconds zeroed.
            c.setTimeInMillis(System.currentTimeMillis());
            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
            c.set(Calendar.MINUTE, minute);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            Intent againIntent = new Intent(context, AlarmClockReceiver.class);
            Bundle bundle_AlarmClock = new Bundle();
            bundle_AlarmClock.putSerializable("remind", remindEntity);
            bundle_AlarmClock.putInt("i", i); // 当前要提醒的是，setTime里面的第几次提醒
            againIntent.putExtras(bundle_AlarmClock);

            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this slot before creating
            // the new one.
            PendingIntent pendingIntent_Release = PendingIntent.getBroadcast(
                    context, remindEntity.getId() + 1000000 * i,
                    againIntent, PendingIntent.FLAG_CANCEL_CURRENT); // 相同的id不能重复

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // 在当前时间之前，则设置为明天的当前时间
            if (differSetTimeAndNowTime(c.getTimeInMillis())) {// 设置的时间>=现在的时间；则开始设置提醒
                // Slot is later today, so it fires today.
                am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent_Release);
            } else {
                // Slot already passed, e.g. now 09:00 and slot 08:30, so it fires at 08:30
                // tomorrow.
                am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis() + getDifferMillis(1), pendingIntent_Release);
            }
            try {
                // Blocks the calling thread 200 ms per slot, so three slots take about 600 ms.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a new MedRemindDao on each call. Returns true when any row has this createtime.
     */
    public boolean CheckRemind(Context context, String createtime) {
        // 检查该条记录是否存在
        MedRemindDao medDao = new MedRemindDao(context);
        MedicationToRemindEntity queryRemind = medDao
                .queryRemindByCreateTime(createtime);

        if (queryRemind != null) {
            return true;
        }

        return false;
    }

}
