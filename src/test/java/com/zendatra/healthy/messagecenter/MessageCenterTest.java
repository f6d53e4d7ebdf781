/*
 * Exercises push messages for a signed-in user from end to end. A push posted through
 * JPushInterface is stored, lights the home screen's bell and appears in the message center list,
 * where it can be opened, deleted or cleared. Most helpers act on the home field set by
 * signedInHome, so that call comes first. After a push or a dialog tap, waitFor is given a
 * condition that never holds, so the wait runs out and the app's queued work lands before the
 * assertions.
 */
package com.zendatra.healthy.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.AppHost;
import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.ui.LoginActivity;
import com.zendatra.healthy.ui.WebBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest extends AppHost {
    /**
     * The signed-in user the pushes are addressed to. The last test shows that a push to a user
     * who is not signed in returns -1.
     */
    private static final String UID = "10002";
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity home;

    private Activity signedInHome() throws Exception {
        signIn(UID, "15900001111", "c3a5d5e3db1f84500ea96e43e1d80fe1");
        home = launch();
        return home;
    }

    private int push(String alert, String extras) {
        int id = JPushInterface.pushNotification(app, UID, "健康帮帮", alert, extras);
        waitFor(() -> false);
        return id;
    }

    private boolean bellShowsUnread() {
        ImageView bell = home.findViewById(R.id.newMessage_iv);
        // Reads the bell's state from the drawable resource it was set from: the has-new-message
        // selector means at least one message is unread.
        return shadowOf(bell.getDrawable()).getCreatedFromResId() == R.drawable.selector_has_new_msg;
    }

    private Activity openMessageCenter() {
        home.findViewById(R.id.newMessage_iv).performClick();
        Activity center = open(home, MessageCenterActivity.class);
        waitFor(() -> false);
        return center;
    }

    /** The row of the message center that shows the text. */
    private static View row(Activity center, String text) {
        ListView rows = ((PullToRefreshListView) center.findViewById(R.id.plv_messages)).getRefreshableView();
        // Only rows currently laid out as children are searched, so a message scrolled off screen
        // is not found.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View item = rows.getChildAt(i).findViewById(R.id.lay_item);
            if (item != null && texts(item).contains(text)) {
                return item;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The wait lets the change triggered by the confirmation reach the views before the next
        // assertion.
        dialog.findViewById(R.id.btn_choice2).performClick();
        waitFor(() -> false);
    }

    @Test
    public void aPushedMessageReachesTheBellAndTheMessageCenter() throws Exception {
        signedInHome();
        assertFalse(bellShowsUnread());
        push("您预约的门诊已确认", "{\"ACTION\":\"1\",\"URL\":\"\",\"DATE\":\"20261215093000\"}");
        assertTrue(bellShowsUnread());

        Activity center = openMessageCenter();
        assertTrue(texts(center).contains("您预约的门诊已确认"));
        // The DATE extra is shown as a formatted day.
        assertTrue(texts(center).contains("2026 年 12 月 15 日"));
        // view_hasread stays visible while a message is unread, as the read-state checks in the
        // third test show.
        assertTrue(center.findViewById(R.id.view_hasread).isShown());
    }

    @Test
    public void openingThePushNotificationOpensItsPageAndMarksItRead() throws Exception {
        signedInHome();
        int id = push("春季义诊活动", "{\"ACTION\":\"1\",\"URL\":\"http://h5app.clinic.example/yizhen\"}");
        assertTrue(bellShowsUnread());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the notification's content intent does what tapping the notification does. It
        // opens the URL extra in WebBrowser and marks the message read, so the bell clears.
        shadowOf(nm).getNotification(id).contentIntent.send();
        waitFor(() -> false);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WebBrowser.class.getName(), next.getComponent().getClassName());
        assertEquals("http://h5app.clinic.example/yizhen", next.getStringExtra("URL"));
        assertFalse(bellShowsUnread());
    }

    @Test
    public void theMessageCenterOpensDeletesAndClearsMessages() throws Exception {
        signedInHome();
        push("体检报告已出", "{\"ACTION\":\"2\",\"DATE\":\"20261201080000\"}");
        push("停诊通知", "{\"ACTION\":\"2\",\"DATE\":\"20261210080000\"}");
        Activity center = openMessageCenter();

        // Newest first: tapping the first row marks it read and shows it in the viewer.
        assertEquals(row(center, "停诊通知"), center.findViewById(R.id.lay_item));
        row(center, "停诊通知").performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // Tapping the row only records the started intent. The test builds the viewer from that
        // intent itself so it can check the viewer's content.
        Activity shown = Robolectric.buildActivity(MessageViewerActivity.class, viewer).setup().get();
        assertTrue(texts(shown).contains("停诊通知"));
        assertTrue(texts(shown).contains("2026 年 12 月 10 日"));
        waitFor(() -> false);
        // Opening the message marked the tapped row read. The older row is still unread, so the
        // bell stays lit.
        assertFalse(row(center, "停诊通知").findViewById(R.id.view_hasread).isShown());
        assertTrue(row(center, "体检报告已出").findViewById(R.id.view_hasread).isShown());
        assertTrue(bellShowsUnread());

        // Long press deletes the unread one: the bell follows.
        row(center, "体检报告已出").performLongClick();
        // Deleting the only unread message leaves just read ones, so the bell turns off.
        confirm();
        assertFalse(texts(center).contains("体检报告已出"));
        assertTrue(texts(center).contains("停诊通知"));
        assertFalse(bellShowsUnread());

        // On this screen back_home_lay asks to clear every message. After confirming, the list
        // shows its empty text and the manager's store is empty too.
        center.findViewById(R.id.back_home_lay).performClick();
        confirm();
        assertFalse(texts(center).contains("停诊通知"));
        assertTrue(texts(center).contains("当前没有消息"));
        assertTrue(MessageManager.getInstance(app).getAll().isEmpty());
    }

    @Test
    public void pushesFollowTheSignedInUserAndStopWhenThePasswordIsStale() throws Exception {
        signIn("10001", "13812345678", "0123456789abcdef0123456789abcdef");
        // pushNotification returns the posted notification id, or -1 when the push is not
        // delivered. Only the signed-in user, 10001, receives it.
        assertNotEquals(-1, JPushInterface.pushNotification(app, "10001", "", "a", ""));
        assertEquals(-1, JPushInterface.pushNotification(app, UID, "", "b", ""));

        home = launch();
        // This sign-in uses a different password hash for 10001 than the other tests do. At launch
        // the app shows a dialog, and pushes are refused from then on.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals(-1, JPushInterface.pushNotification(app, "10001", "", "c", ""));
        confirm();
        // Confirming the dialog sends the user to the login screen and drops the stored
        // authorization. Pushes stay refused afterwards.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserInfoManager.hasAuthor(home));
        assertEquals(-1, JPushInterface.pushNotification(app, "10001", "", "d", ""));
    }
}
