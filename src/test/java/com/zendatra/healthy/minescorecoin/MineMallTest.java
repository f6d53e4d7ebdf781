package com.zendatra.healthy.minescorecoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.AppHost;
import com.zendatra.healthy.R;
import com.zendatra.healthy.entity.GiftOrderEntity;
import com.zendatra.healthy.ui.WebBrowser;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The mine tab's level, coin, gift mall, address and order screens, from the app's start through the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MineMallTest {

    @Before
    public void start() {
        AppHost.startBackend();
    }

    @After
    public void stop() throws Exception {
        AppHost.endProcess();
    }

    /** Signs in the first seed user, launches the app and taps the mine tab's row; answers the screen it starts. */
    private static <T extends Activity> ActivityController<T> openFromMine(int row, Class<T> cls) throws Exception {
        AppHost.signIn("10001", "13812345678", "e10adc3949ba59abbe56e057f20f883e");
        Activity home = AppHost.launch();
        home.findViewById(R.id.navigation_mine).performClick();
        AppHost.waitFor(() -> false);
        home.findViewById(row).performClick();
        return follow(home, cls);
    }

    /** 我的健康币 -> 礼品商城, its gift list loaded. */
    private static ActivityController<GiftMallActivity> openMall() throws Exception {
        MineCoinActivity coin = openFromMine(R.id.lay_mine_coin, MineCoinActivity.class).get();
        coin.findViewById(R.id.lay_gift_market).performClick();
        ActivityController<GiftMallActivity> mall = follow(coin, GiftMallActivity.class);
        assertTrue(AppHost.waitFor(() -> row(shop(mall.get()).plv_gift_list, "保温杯") != null));
        return mall;
    }

    /** Builds the activity the given one started last, which must be of the class. */
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, next).setup();
        AppHost.waitFor(() -> false);
        return c;
    }

    private static <T extends Fragment> T fragment(GiftMallActivity mall, Class<T> cls) {
        for (Fragment f : mall.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError(cls.getName());
    }

    private static GiftShopFragment shop(GiftMallActivity mall) {
        return fragment(mall, GiftShopFragment.class);
    }

    /** The shown row of the pull-to-refresh list that holds the text, or null. */
    private static View row(PullToRefreshListView list, String text) {
        ListView rows = list.getRefreshableView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppHost.texts(rows.getChildAt(i)).stream().anyMatch(t -> t.contains(text))) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> texts(Activity a) {
        return AppHost.texts(a.getWindow().getDecorView());
    }

    private static String latestDialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : String.join("|", AppHost.texts(d.getWindow().getDecorView()));
    }

    /** The buy buttons and the order actions ignore a second tap within a second (FastClick). */
    private static void pauseBetweenTaps() throws InterruptedException {
        Thread.sleep(1100);
    }

    @Test
    public void myLevelShowsTheRankOfTheScoreOnceAndOpensTheRules() throws Exception {
        MineScoreActivity score = openFromMine(R.id.lay_mine_score, MineScoreActivity.class).get();
        // the start's daily sign made the seed's 120 points 130: level 2, 10 of its 180 points
        assertTrue(AppHost.waitFor(() -> text(score, R.id.tv_cur_score).equals("当前成长值130点")));
        assertEquals("当前等级: 健康助理", text(score, R.id.tv_cur_rank));
        assertEquals("升级还需170点", text(score, R.id.tv_upgrade_remain));
        assertEquals(2, ((ViewGroup) score.findViewById(R.id.mine_rank_stars_lay)).getChildCount());
        assertEquals(5, ((ProgressBar) score.findViewById(R.id.progress_mine_rank)).getProgress());

        // a second answer shows the same line, not the line twice
        score.mRankHelper.queryScoreAndCoin("10001", "e10adc3949ba59abbe56e057f20f883e");
        AppHost.waitFor(() -> false);
        assertEquals("当前等级: 健康助理", text(score, R.id.tv_cur_rank));
        assertEquals(2, ((ViewGroup) score.findViewById(R.id.mine_rank_stars_lay)).getChildCount());

        score.findViewById(R.id.lay_rank_intro).performClick();
        Intent rules = shadowOf(score).getNextStartedActivity();
        assertEquals(WebBrowser.class.getName(), rules.getComponent().getClassName());
        assertEquals("http://points.example/jj?type=grade", rules.getStringExtra("URL"));
    }

    @Test
    public void myCoinsShowTheBalanceAndOpenTheGiftMall() throws Exception {
        MineCoinActivity coin = openFromMine(R.id.lay_mine_coin, MineCoinActivity.class).get();
        // the seed's 35 coins and the start's daily sign of 5
        assertTrue(AppHost.waitFor(() -> coin.mCoin != null && coin.mCoin.getCoin() == 40));
        coin.findViewById(R.id.lay_gift_market).performClick();
        GiftMallActivity mall = follow(coin, GiftMallActivity.class).get();
        assertTrue(AppHost.waitFor(() -> texts(mall).contains("电子血压计")));
        assertTrue(texts(mall).contains("礼品商城"));
    }
}
