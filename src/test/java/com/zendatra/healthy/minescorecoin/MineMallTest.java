package com.zendatra.healthy.minescorecoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zendatra.healthy.AppHost;
import com.zendatra.healthy.R;
import com.zendatra.healthy.ui.WebBrowser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
    private static <T extends Activity> T openFromMine(int row, Class<T> cls) throws Exception {
        AppHost.signIn("10001", "13812345678", "e10adc3949ba59abbe56e057f20f883e");
        Activity home = AppHost.launch();
        home.findViewById(R.id.navigation_mine).performClick();
        AppHost.waitFor(() -> false);
        home.findViewById(row).performClick();
        return follow(home, cls);
    }

    /** Builds the activity the given one started last, which must be of the class. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void myLevelShowsTheRankOfTheScoreOnceAndOpensTheRules() throws Exception {
        MineScoreActivity score = openFromMine(R.id.lay_mine_score, MineScoreActivity.class);
        // the start's daily sign made the seed's 120 points 130: level 2, 10 of its 180 points
        assertTrue(AppHost.waitFor(() -> text(score, R.id.tv_cur_score).equals("当前成长值130点")));
        assertEquals("当前等级: 健康助理", text(score, R.id.tv_cur_rank));
        assertEquals("升级还需170点", text(score, R.id.tv_upgrade_remain));
        assertEquals(2, ((android.view.ViewGroup) score.findViewById(R.id.mine_rank_stars_lay)).getChildCount());
        assertEquals(5, ((android.widget.ProgressBar) score.findViewById(R.id.progress_mine_rank)).getProgress());

        // a second answer shows the same line, not the line twice
        score.mRankHelper.queryScoreAndCoin("10001", "e10adc3949ba59abbe56e057f20f883e");
        AppHost.waitFor(() -> false);
        assertEquals("当前等级: 健康助理", text(score, R.id.tv_cur_rank));
        assertEquals(2, ((android.view.ViewGroup) score.findViewById(R.id.mine_rank_stars_lay)).getChildCount());

        score.findViewById(R.id.lay_rank_intro).performClick();
        Intent rules = shadowOf(score).getNextStartedActivity();
        assertEquals(WebBrowser.class.getName(), rules.getComponent().getClassName());
        assertEquals("http://points.example/jj?type=grade", rules.getStringExtra("URL"));
    }
}
