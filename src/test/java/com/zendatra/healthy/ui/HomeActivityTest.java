/*
 * Checks the home screen in several start-up states. An unsigned launch must fill the home tab
 * from backend data, and the bottom tab buttons must switch content. A signed-in start must give
 * the daily sign-in award once, warn about the other device, and with a wrong stored hash prompt
 * for a new login. Each test calls signIn before launch where needed, so the stored credentials
 * are in place when start-up requests run.
 */
package com.zendatra.healthy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zendatra.healthy.AppHost;
import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppHost {
    /**
     * Set by launch in each test; the field only carries the activity between steps of one test.
     */
    private Activity home;

    @Test
    public void launcherShowsHotHospitalsAndDoctorsFromTheBackend() throws Exception {
        home = launch();
        assertTrue(home instanceof HomeActivity);
        assertTrue(shows(home, "特色科室： 心血管内科"));
        assertTrue(shows(home, "陈志明"));
        assertTrue(shows(home, "擅长： 冠心病"));
    }

    @Test
    public void eachTabButtonShowsItsTab() throws Exception {
        home = launch();
        home.findViewById(R.id.navigation_find).performClick();
        assertTrue(shows(home, "用药提醒"));
        // Switching tabs must also hide the previous tab's content, not just show the new one.
        assertFalse(texts(home).contains("热门医院"));

        home.findViewById(R.id.navigation_circle).performClick();
        assertTrue(shows(home, "健康圈"));
        assertTrue(shows(home, "一周低脂午餐食谱"));

        home.findViewById(R.id.seek_pills).performClick();
        assertTrue(shows(home, "寻药"));
        assertTrue(shows(home, "慢性胃炎"));

        home.findViewById(R.id.navigation_mine).performClick();
        assertTrue(shows(home, "登录 / 注册"));

        home.findViewById(R.id.navigation_home).performClick();
        assertTrue(shows(home, "热门医院"));
        assertFalse(texts(home).contains("登录 / 注册"));
    }

    @Test
    public void signedInStartSignsInOncePerDayAndWarnsOfTheOtherDevice() throws Exception {
        signIn("10001", "13812345678", "e14fcd72fc01736928c70c08a0328de5");
        home = launch();
        // The award toast and the device warning come from asynchronous start-up calls, so both
        // are polled.
        assertTrue(waitFor(() -> "+5健康币".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).stream()
                        .anyMatch(t -> t.contains("其他安卓设备"))));

        home.findViewById(R.id.navigation_mine).performClick();
        // The coin total shown on the mine tab after the award.
        assertTrue(shows(home, "健康币: 40"));
        assertTrue(shows(home, "健康助理"));

        // Clears the recorded toasts so the count below only sees those from the second launch,
        // which must not award again on the same day.
        ShadowToast.reset();
        launch();
        // The condition never holds, so this only spends waitFor's whole wait, giving any late
        // toast time to appear before the count is checked.
        waitFor(() -> false);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void startWithAStalePasswordAsksToLogInAgain() throws Exception {
        // A hash different from the one the signed-in start above uses; the test expects the
        // backend to reject it.
        signIn("10001", "13812345678", "0123456789abcdef0123456789abcdef");
        home = launch();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("主账号密码错误请重新登录"));
        // The second dialog button leads to login with the phone passed in skip_Phone, and the
        // stored authorization is cleared.
        dialog.findViewById(R.id.btn_choice2).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13812345678", next.getStringExtra("skip_Phone"));
        assertFalse(UserInfoManager.hasAuthor(home));
    }
}
