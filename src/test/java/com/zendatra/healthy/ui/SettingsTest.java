package com.zendatra.healthy.ui;

import static com.zendatra.healthy.ui.AccountFlowTest.dialogWith;
import static com.zendatra.healthy.ui.AccountFlowTest.open;
import static com.zendatra.healthy.ui.AccountFlowTest.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zendatra.healthy.AppHost;
import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.umeng.feedback.FeedBackActivity;
import com.zendatra.healthy.web.InviteActivity;

import org.junit.After;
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
public class SettingsTest {

    @Before
    public void start() {
        AppHost.startBackend();
        AppHost.signIn("10002", "15900001111", "c33367701511b4f6020ec61ded352059");
    }

    @After
    public void stop() throws Exception {
        AppHost.endProcess();
    }

    private static SettingsActivity settings() throws Exception {
        AccountFlowTest.mineTab().findViewById(R.id.lay_settings).performClick();
        return open(SettingsActivity.class);
    }

    @Test
    public void versionCheckNoticeAboutFeedbackAndClearCache() throws Exception {
        SettingsActivity settings = settings();
        assertTrue(AppHost.texts(settings.getWindow().getDecorView()).contains("版本: 1.0"));
        settings.findViewById(R.id.lay_more_bbgx).performClick();
        // Its OK (AppManager.updateAPK) saves to a folder of its own, which only the SDK 35 shadow of
        // DownloadManager refuses (the app targets SDK 22), so the test stops at the offer.
        assertTrue(dialogWith("检查到最新版本，是否更新?").isShowing());

        settings.findViewById(R.id.lay_more_yyxz).performClick();
        Activity notice = open(AppointmentNoticeActivity.class);
        assertTrue(AppHost.texts(notice.getWindow().getDecorView()).contains("挂号须知"));
        settings.findViewById(R.id.lay_about).performClick();
        AboutAcitivity about = open(AboutAcitivity.class);
        about.findViewById(R.id.lay_more_yyxz).performClick();
        open(AppointmentNoticeActivity.class);
        about.findViewById(R.id.lay_good_mark).performClick();
        assertEquals("market://details?id=com.zendatra.healthy",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString());

        settings.findViewById(R.id.lay_more_yjfk).performClick();
        open(FeedBackActivity.class);
        settings.findViewById(R.id.lay_clear_cache).performClick();
        // The toast follows half a second after the clearing thread ends.
        assertTrue(AppHost.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ShadowToast.showedToast("清除成功");
        }));
        assertTrue(UserInfoManager.hasAuthor(settings));
    }

    @Test
    public void shareOpensThePanelOfFivePlatforms() throws Exception {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.lay_share).performClick();
        ShadowAlertDialog panel = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("分享到", panel.getTitle().toString());
        assertEquals(5, panel.getItems().length);
        panel.clickOnItem(0);
        AppHost.waitFor(() -> false);
        // The share stand-in reaches no platform, so the share reports failure and earns nothing.
        assertFalse(ShadowToast.showedToast("分享成功!"));
        // A platform that answers 200 earns the share award.
        settings.snsPostListener.onComplete(SHARE_MEDIA.WEIXIN, 200, null);
        assertTrue(AppHost.waitFor(() -> "+10健康币".equals(ShadowToast.getTextOfLatestToast())));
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
        invite.getInviteValue("10002");
        assertTrue(toasted("邀请码无效"));
        invite.getInviteValue("10001");
        assertTrue(toasted("提交成功"));
        invite.getInviteValue("10001");
        assertTrue(toasted("您已填写过邀请码"));
    }
}
