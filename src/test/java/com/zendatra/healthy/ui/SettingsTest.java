/*
 * Every test starts signed in as uid 10002 and reaches SettingsActivity through the mine tab's
 * settings row. The first test checks the version dialog and its queued download, the notice and
 * about pages, the market link, feedback, and cache clearing. The others check the share panel
 * with its coin award, and the invite code rules. Results are read from toasts, dialogs, started
 * intents and Robolectric shadows.
 */
package com.zendatra.healthy.ui;

import static com.zendatra.healthy.ui.AccountFlowTest.dialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zendatra.healthy.AppHost;
import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.umeng.feedback.FeedBackActivity;
import com.zendatra.healthy.web.InviteActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The settings row of the mine tab: version check, notice, about, feedback, cache, share and invite code. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppHost {

    @Before
    public void start() {
        // JUnit runs this before each test, so no test starts signed out; the password hash is
        // passed in already hashed.
        signIn("10002", "15900001111", "c3a5d5e3db1f84500ea96e43e1d80fe1");
    }

    private static SettingsActivity settings() throws Exception {
        AccountFlowTest.mineTab().findViewById(R.id.lay_settings).performClick();
        return open(SettingsActivity.class);
    }

    @Test
    public void versionCheckNoticeAboutFeedbackAndClearCache() throws Exception {
        SettingsActivity settings = settings();
        // The current version label is checked before the update dialog offers a newer one.
        assertTrue(texts(settings).contains("版本: 1.0"));
        settings.findViewById(R.id.lay_more_bbgx).performClick();
        // Accepting the newer version enqueues its download from the stand-in's URL.
        dialogWith("检查到最新版本，是否更新?").findViewById(R.id.btn_choice2).performClick();
        assertTrue(toasted("已开始下载"));
        DownloadManager downloads = (DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE);
        // Request 0 is the first download enqueued with the DownloadManager; its shadow exposes
        // the URI it fetches.
        assertEquals("http://s.healthserver.example:7072/LoveHealthMain/download/healthy-2.apk",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        settings.findViewById(R.id.lay_more_yyxz).performClick();
        Activity notice = open(AppointmentNoticeActivity.class);
        assertTrue(texts(notice).contains("挂号须知"));
        settings.findViewById(R.id.lay_about).performClick();
        AboutAcitivity about = open(AboutAcitivity.class);
        about.findViewById(R.id.lay_more_yyxz).performClick();
        open(AppointmentNoticeActivity.class);
        about.findViewById(R.id.lay_good_mark).performClick();
        // The rate-us row starts an activity on the market details URI, caught on the
        // application's shadow.
        assertEquals("market://details?id=com.zendatra.healthy",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString());

        settings.findViewById(R.id.lay_more_yjfk).performClick();
        open(FeedBackActivity.class);
        settings.findViewById(R.id.lay_clear_cache).performClick();
        // The toast follows half a second after the clearing thread ends.
        assertTrue(waitFor(() -> {
            // Each poll advances the main looper by 100 ms, so the delayed toast is posted;
            // without idleFor the delay would never pass on the paused looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ShadowToast.showedToast("清除成功");
        }));
        // Clearing the cache must leave the login in place.
        assertTrue(UserInfoManager.hasAuthor(settings));
    }

    @Test
    public void shareThroughAPlatformOfThePanelEarnsTheShareAward() throws Exception {
        SettingsActivity settings = settings();
        // Reads the coin balance before sharing so the award can be checked as an exact +10.
        int before = coins("10002", "c3a5d5e3db1f84500ea96e43e1d80fe1");
        settings.findViewById(R.id.lay_share).performClick();
        ShadowAlertDialog panel = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("分享到", panel.getTitle().toString());
        // The panel titled 分享到 must list five platforms.
        assertEquals(5, panel.getItems().length);
        // Choosing a platform hands the share to the device's share sheet, and the share completes.
        panel.clickOnItem(0);
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .contains("健康帮帮，让挂号更简单！"));
        assertTrue(ShadowToast.showedToast("分享成功!"));
        // The award toast comes after the share-success toast, so the test waits until it is the
        // latest one.
        assertTrue(waitFor(() -> "+10健康币".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(before + 10, coins("10002", "c3a5d5e3db1f84500ea96e43e1d80fe1"));
    }

    @Test
    public void inviteCodeFromThePageIsTakenOnceAndOnlyForAnotherUser() throws Exception {
        settings().findViewById(R.id.lay_invite).performClick();
        InviteActivity invite = open(InviteActivity.class);
        // The page hands the typed code over on the WebView's JS thread.
        Thread js = new Thread(() -> invite.getInviteValue("abc"));
        js.start();
        js.join();
        assertTrue(toasted("您填写的邀请码有误!"));
        // The user's own uid is refused as a code.
        invite.getInviteValue("10002");
        assertTrue(toasted("邀请码无效"));
        invite.getInviteValue("10001");
        assertTrue(toasted("提交成功"));
        // Another user's code is taken once; submitting it again is refused.
        invite.getInviteValue("10001");
        assertTrue(toasted("您已填写过邀请码"));
    }
}
