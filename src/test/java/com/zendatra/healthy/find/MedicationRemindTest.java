/*
 * Robolectric tests for medicine reminders: the screens, the alarms that RemindUtils sets, and the
 * MedRemindDao store. The first test adds a reminder through the UI and fires its alarm. It then
 * follows the notification back to the reminder, switches the reminder off and deletes it. The
 * second test schedules alarms directly and checks when they are set and re-armed. The third
 * round-trips fields through the DAO. Alarms are read from ShadowAlarmManager, and a fired alarm
 * is simulated by sending its PendingIntent. The main looper must then be idled for its handling
 * to run.
 */
package com.zendatra.healthy.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zendatra.healthy.AppHost;
import com.zendatra.healthy.R;
import com.zendatra.healthy.find.dao.MedRemindDao;
import com.zendatra.healthy.find.entity.MedicationToRemindEntity;
import com.zendatra.healthy.find.utils.RemindUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MedicationRemindTest extends AppHost {
    /**
     * The Robolectric application, used both for system services and as the DAO's context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private ShadowAlarmManager alarms() {
        // The shadow of the system AlarmManager; its scheduled list is how the tests see what the
        // app set.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void addedReminderSetsItsAlarmsWhichNotifyAndOpenTheReminder() throws Exception {
        Activity home = launch();
        home.findViewById(R.id.navigation_find).performClick();
        // The condition never holds; the call only pauses so that the find tab's grid gets laid
        // out.
        waitFor(() -> false);
        ((GridView) home.findViewById(R.id.find_gv)).getChildAt(3).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // The controller is kept so the list can later be paused and resumed to reload.
        ActivityController<MedicationToRemindActivity> listCtl = Robolectric.buildActivity(MedicationToRemindActivity.class, next).setup();
        Activity list = listCtl.get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_data_text).getVisibility());

        list.findViewById(R.id.iv_top_right).performClick();
        Activity edit = Robolectric.buildActivity(AddOrEditRemindActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        type(edit, R.id.et_med_name, "阿司匹林");
        type(edit, R.id.et_user_name, "爸爸");
        type(edit, R.id.et_remark, "饭后一片");
        // Two times separated by a full-width comma. Two alarms result, so that separator is
        // accepted.
        type(edit, R.id.et_time, "8:00，20:30");
        type(edit, R.id.et_circle, "1");
        edit.findViewById(R.id.btn_save).performClick();
        // Saving finishes the form at once; the alarms are checked afterwards by waiting.
        assertTrue(edit.isFinishing());
        assertTrue(waitFor(() -> alarms().getScheduledAlarms().size() == 2));

        // Pausing and resuming the list makes it reload from the store, which picks up the saved
        // reminder.
        listCtl.pause().resume();
        waitFor(() -> false);
        List<String> texts = texts(list);
        // Times are shown zero-padded, so 8:00 becomes 08:00, and each is preceded by three
        // spaces.
        assertTrue(texts.containsAll(List.of("阿司匹林", "爸爸", "饭后一片", "   08:00   20:30")));
        assertEquals(View.GONE, list.findViewById(R.id.no_data_text).getVisibility());

        // The alarm of 08:00 fires: a notification that opens the reminder, and the next one a day later.
        ShadowAlarmManager.ScheduledAlarm first = alarms().getScheduledAlarms().stream()
                .filter(a -> hourOf(a.triggerAtTime) == 8).findFirst().get();
        // Sending the alarm's PendingIntent fires it the way the system would.
        first.operation.send();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder notification is posted under id 1002.
        assertTrue(waitFor(() -> shadowOf(nm).getNotification(1002) != null));
        long now = System.currentTimeMillis();
        // With circle 1, the same PendingIntent is re-armed one day on: 86400000 ms after now,
        // within one minute to cover the time between firing and reading now.
        assertTrue(alarms().getScheduledAlarms().stream().anyMatch(a -> a.operation.equals(first.operation)
                && Math.abs(a.triggerAtTime - now - 86400000L) < 60000));
        Notification n = shadowOf(nm).getNotification(1002);
        // The notification's content intent starts the reminder screen, which is then built from
        // the intent started on the application.
        n.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(RemindNotifictionActivity.class.getName(), open.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(RemindNotifictionActivity.class, open).setup().get();
        assertTrue(texts(shown).containsAll(List.of("阿司匹林", "饭后一片")));
        // Acknowledging the reminder opens the reminder list.
        shown.findViewById(R.id.i_know_ll).performClick();
        assertEquals(MedicationToRemindActivity.class.getName(),
                shadowOf(shown).getNextStartedActivity().getComponent().getClassName());

        // Switched off: its alarms are cancelled and it is stored off.
        ListView lv = (ListView) list.findViewById(R.id.medication_remind_lv);
        lv.getChildAt(0).findViewById(R.id.switch_remind).performClick();
        // Advances the main looper 300 ms, so that work posted by the switch, even if delayed,
        // runs before the alarms are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // After switching off, the stored flag reads 1, so in this store 1 marks a reminder that
        // is off.
        assertEquals(1, new MedRemindDao(app).queryAllRemind().get(0).getIsOpen());

        // Long press deletes it after the confirmation.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
        // The dialog's second button confirms the delete. That empties the store and brings back
        // the no-data text.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice2).performClick();
        assertTrue(new MedRemindDao(app).queryAllRemind().isEmpty());
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_data_text).getVisibility());
    }

    /**
     * Hour of day in the default time zone, used to pick out the 08:00 alarm.
     */
    private static int hourOf(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Today's date at the given hour and minute, with seconds and milliseconds zeroed, so expected
     * trigger times can be compared with ==.
     */
    private static long todayAt(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void alarmsRingAtTheNextTimeOfDayAndRepeatOnlyWithACircle() throws Exception {
        // Built without the UI: id 7, two times at the ends of the day, createtime "1" as the
        // lookup key, and circle 0 for no repeat.
        MedicationToRemindEntity e = new MedicationToRemindEntity();
        e.setId(7);
        e.setMed_name("维生素");
        e.setTime("00:00,23:59");
        e.setCreatetime("1");
        e.setCircle(0);
        new MedRemindDao(app).insertOrUpdateRemind(e);
        // saveRemind sets one alarm per time, which makes 2 here.
        RemindUtils.saveRemind(app, e);
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
        assertEquals(2, set.size());
        // 00:00 has passed today, so it rings tomorrow; 23:59 is still ahead.
        assertTrue(set.stream().anyMatch(a -> a.triggerAtTime == todayAt(0, 0) + 86400000L));
        assertTrue(set.stream().anyMatch(a -> a.triggerAtTime == todayAt(23, 59)));

        // Without a circle a fired alarm is not set again; with circle 3 it is, three days on.
        ShadowAlarmManager.ScheduledAlarm first = set.get(0);
        // Every alarm is cancelled first, so any alarm seen after the send can only come from
        // re-arming.
        alarms().getScheduledAlarms().forEach(a -> ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(a.operation));
        first.operation.send();
        // Idling runs the handling that the send queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        e.setCircle(3);
        // Saving again with circle 3 sets the alarms anew.
        RemindUtils.saveRemind(app, e);
        ShadowAlarmManager.ScheduledAlarm again = alarms().getScheduledAlarms().get(0);
        again.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        long now = System.currentTimeMillis();
        // Re-armed three days on: 3 × 86400000 = 259200000 ms after now, within one minute.
        assertTrue(alarms().getScheduledAlarms().stream().anyMatch(a -> Math.abs(a.triggerAtTime - now - 3 * 86400000L) < 60000));

        // A deleted reminder's pending alarm rings no more.
        new MedRemindDao(app).delAlarmLog(new MedRemindDao(app).queryRemindByCreateTime("1").getId());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the notification posted by the earlier sends, so only this send could put one
        // back.
        nm.cancelAll();
        alarms().getScheduledAlarms().get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // No notification appears: a fired alarm whose reminder row is gone shows nothing.
        assertNull(shadowOf(nm).getNotification(1002));
    }

    @Test
    public void daoKeepsEveryFieldAndFindsTheRowByItsCreateTime() {
        // Two rows are stored; the second sets only name, time and createtime.
        MedRemindDao dao = new MedRemindDao(app);
        MedicationToRemindEntity e = new MedicationToRemindEntity();
        e.setMed_name("二甲双胍");
        e.setUser_name("妈妈");
        e.setRemark("餐中");
        e.setTime("07:30,18:30");
        e.setCircle(2);
        e.setIsOpen(0);
        // createtime is the key that queryRemindByCreateTime looks up.
        e.setCreatetime("1700000000000");
        dao.insertOrUpdateRemind(e);
        MedicationToRemindEntity other = new MedicationToRemindEntity();
        other.setMed_name("钙片");
        other.setTime("21:00");
        other.setCreatetime("1700000000001");
        dao.insertOrUpdateRemind(other);

        MedicationToRemindEntity back = dao.queryRemindByCreateTime("1700000000000");
        assertNotNull(back);
        // Inserting assigns a positive id.
        assertTrue(back.getId() > 0);
        assertEquals("二甲双胍 妈妈 餐中 07:30,18:30 2 0", back.getMed_name() + " " + back.getUser_name() + " "
                + back.getRemark() + " " + back.getTime() + " " + back.getCircle() + " " + back.getIsOpen());
        // The later insert comes first from queryAllRemind.
        assertEquals("钙片", dao.queryAllRemind().get(0).getMed_name());

        back.setIsOpen(1);
        back.setTime("08:00");
        // Saving the read-back entity again updates its row rather than adding one: the count
        // stays 2 and the id is unchanged.
        dao.insertOrUpdateRemind(back);
        assertEquals(2, dao.queryAllRemind().size());
        MedicationToRemindEntity updated = dao.queryRemindByCreateTime("1700000000000");
        assertEquals(back.getId(), updated.getId());
        assertEquals("08:00 1", updated.getTime() + " " + updated.getIsOpen());

        // Deleting by id removes only that row; the other one remains.
        dao.delAlarmLog(back.getId());
        assertNull(dao.queryRemindByCreateTime("1700000000000"));
        assertFalse(dao.queryAllRemind().isEmpty());
    }
}
