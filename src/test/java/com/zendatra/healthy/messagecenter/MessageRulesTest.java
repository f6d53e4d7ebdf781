/*
 * Checks the message model beneath the screens. MessageFactory turns a push bundle into a Message,
 * and MessageManager keeps a separate list per signed-in user along with each message's read
 * state. push builds the same Bundle keys a push receiver gets, so the factory is tested without
 * posting a notification. signIn switches which user's list the single MessageManager instance
 * reads and writes.
 */
package com.zendatra.healthy.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.zendatra.healthy.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest extends AppHost {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Bundle push(int id, String alert, String extras) {
        Bundle b = new Bundle();
        b.putInt(JPushInterface.EXTRA_NOTIFICATION_ID, id);
        b.putString(JPushInterface.EXTRA_NOTIFICATION_TITLE, "健康帮帮");
        b.putString(JPushInterface.EXTRA_ALERT, alert);
        // A null extras argument leaves the EXTRA_EXTRA key out entirely, which is the case where
        // the factory gives no MessageExtra.
        if (extras != null) {
            b.putString(JPushInterface.EXTRA_EXTRA, extras);
        }
        return b;
    }

    @Test
    public void theFactoryReadsTitleAlertAndEachExtraKey() {
        Message msg = MessageFactory.build(push(7, "取号提醒",
                "{\"URL\":\"http://h5app.clinic.example/q\",\"ACTION\":\"3\",\"ACTION_INFO\":\"A12\",\"LONGTEXTID\":\"55\",\"DATE\":\"20261216101500\"}"));
        assertEquals(7, msg.getMessageID());
        assertEquals("健康帮帮", msg.getNotificationTitle());
        assertEquals("取号提醒", msg.getNotificationContent());
        MessageExtra extra = msg.getMessageExtra();
        assertEquals("http://h5app.clinic.example/q", extra.getURL());
        assertEquals("3", extra.getACTION());
        assertEquals("A12", extra.getACTION_INFO());
        assertEquals("55", extra.getLONGTEXTID());
        assertEquals("20261216101500", extra.getDATE());

        // Keys the push leaves out keep empty values; a push without extras has none.
        MessageExtra partial = MessageFactory.build(push(8, "b", "{\"ACTION\":\"1\"}")).getMessageExtra();
        assertEquals("", partial.getURL());
        assertEquals("", partial.getDATE());
        assertNull(MessageFactory.build(push(9, "c", null)).getMessageExtra());
        // Each build makes a new Message, and a new message starts unread.
        assertFalse(MessageFactory.build(push(9, "c", null)).hasRead());
    }

    @Test
    public void theManagerKeepsEachUsersMessagesAndTheirUnreadState() {
        signIn("10002", "15900001111", "c3a5d5e3db1f84500ea96e43e1d80fe1");
        MessageManager manager = MessageManager.getInstance(app);
        assertFalse(manager.hasUnRead());
        manager.addNewMsg(MessageFactory.build(push(1, "a", "{\"ACTION\":\"1\",\"DATE\":\"20261201080000\"}")));
        // Message b has no extras, yet the manager still gives it an extra with a DATE, as checked
        // below.
        manager.addNewMsg(MessageFactory.build(push(2, "b", null)));
        manager.addNewMsg(MessageFactory.build(push(3, "c", "{\"ACTION\":\"1\",\"DATE\":\"20261205080000\"}")));

        // Stored in arrival order; a missing DATE becomes the arrival time, a given one stays.
        List<String> order = new ArrayList<>();
        for (Message m : manager.getAll()) {
            order.add(m.getNotificationContent());
        }
        assertEquals(List.of("a", "b", "c"), order);
        assertEquals("20261201080000", manager.getAll().get(0).getMessageExtra().getDATE());
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The arrival DATE is today's yyyyMMdd followed by six more digits for the time of day.
        assertTrue(manager.getAll().get(1).getMessageExtra().getDATE().matches(today + "\\d{6}"));

        // Reading marks only the message with that notification id.
        manager.readMessage(MessageFactory.build(push(1, "", null)));
        // Reading id 3 as well leaves only id 2 unread, so hasUnRead stays true until that one is
        // read.
        manager.readMessage(MessageFactory.build(push(3, "", null)));
        assertTrue(manager.getAll().get(0).hasRead());
        assertFalse(manager.getAll().get(1).hasRead());
        assertTrue(manager.hasUnRead());
        manager.readMessage(MessageFactory.build(push(2, "", null)));
        assertFalse(manager.hasUnRead());

        // Another user sees only their own list.
        signIn("10001", "13812345678", "e14fcd72fc01736928c70c08a0328de5");
        // Lists are kept per user id, so 10001 starts empty, and the clearAll below empties only
        // that user's list.
        assertTrue(manager.getAll().isEmpty());
        manager.addNewMsg(MessageFactory.build(push(4, "d", null)));
        assertTrue(manager.hasUnRead());
        manager.clearAll();
        assertTrue(manager.getAll().isEmpty());
        signIn("10002", "15900001111", "c3a5d5e3db1f84500ea96e43e1d80fe1");
        // Back as 10002, the user's three messages are still there.
        assertEquals(3, manager.getAll().size());
    }
}
