/*
 * Robolectric tests for the health information screens, with a seeded user signed in before each
 * test. The main test opens the information list from the find tab and switches category labels.
 * It opens one item and checks that the stored reading count rises by one, collects the item
 * twice, finds it in my collections and shares it for coins. It then follows the special-topic
 * label to a bundled HTML asset. The other tests check that a recreated information screen keeps a
 * category page's content and that two grid entries open their web pages in the browser.
 */
package com.zendatra.healthy.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.zendatra.healthy.AppHost;
import com.zendatra.healthy.R;
import com.zendatra.healthy.ui.MineCollectActivity;
import com.zendatra.healthy.ui.WebBrowser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InformationTest extends AppHost {

    @Before
    public void start() {
        // The user id, phone and stored password hash match those the coin lookups use below.
        signIn("10001", "13812345678", "e14fcd72fc01736928c70c08a0328de5");
    }

    /** The stored reading count, read on a connection of its own (the app's DAO readers close the shared one). */
    private static String readNum(String infoId) {
        String path = RuntimeEnvironment.getApplication().getDatabasePath("hjk.db").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select readNum from healthinfomation where infoId = ?", new String[] {infoId})) {
            // Gives null when the item has no row.
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (android.database.sqlite.SQLiteException busy) {
            return null;
        }
    }

    @Test
    public void informationPagesOpenAnItemThatCountsItsReadingAndIsCollectedAndShared() throws Exception {
        Activity home = launch();
        home.findViewById(R.id.navigation_find).performClick();
        waitFor(() -> false);
        ((GridView) home.findViewById(R.id.find_gv)).getChildAt(0).performClick();
        Activity info = open(home, InfomationActivity.class);
        assertTrue(shows(info, "冬季心脑血管疾病的预防"));
        assertTrue(shows(info, "高血压患者的饮食建议"));
        // The count is 41 before the item is opened, and opening the item should make it 42.
        assertEquals("41", readNum("9002"));
        info.findViewById(R.id.label_life_ll).performClick();
        assertTrue(shows(info, "儿童疫苗接种时间表"));
        info.findViewById(R.id.label_hot_ll).performClick();
        waitFor(() -> false);

        // Climbs from the title text to the nearest ancestor with a click listener, as the report
        // test's clickable helper does.
        View row = find(info.getWindow().getDecorView(), "高血压患者的饮食建议");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        InfoDetailContentActivity detail = open(info, InfoDetailContentActivity.class);
        WebView web = (WebView) detail.findViewById(R.id.content_web);
        // The page URL carries the item id 9002, the same id that readNum checks.
        assertEquals("http://fx.healthserver.example/zx/9002.html", shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView loads no pages, so the test calls the client's finish callback
        // itself; the count is expected to rise only after this.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://fx.healthserver.example/zx/9002.html");
        assertTrue(waitFor(() -> "42".equals(readNum("9002"))));

        detail.findViewById(R.id.info_collect).performClick();
        // The first collect succeeds, and a second collect of the same item reports that it is
        // already collected.
        assertTrue(waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
        detail.findViewById(R.id.info_collect).performClick();
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast().contains("已经收藏过该资讯")));
        // The collected item is listed in my collections' information tab.
        home.findViewById(R.id.navigation_mine).performClick();
        // The mine tab builds its view after the click, so the test waits for the collect entry to
        // exist.
        assertTrue(waitFor(() -> home.findViewById(R.id.lay_my_collect) != null));
        home.findViewById(R.id.lay_my_collect).performClick();
        Activity collections = open(home, MineCollectActivity.class);
        collections.findViewById(R.id.c_Info_ll).performClick();
        assertTrue(shows(collections, "高血压患者的饮食建议"));

        // A platform chosen in the share panel completes the share, which earns the share award.
        int before = coins("10001", "e14fcd72fc01736928c70c08a0328de5");
        detail.findViewById(R.id.top_share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(waitFor(() -> "+2健康币".equals(ShadowToast.getTextOfLatestToast())));
        // The balance rises by exactly the 2 coins the toast announces.
        assertEquals(before + 2, coins("10001", "e14fcd72fc01736928c70c08a0328de5"));

        info.findViewById(R.id.label_special_ll).performClick();
        // The special label starts the browser on an asset URL; the path after the asset prefix
        // must open and contain HTML.
        Intent topic = shadowOf(info).getNextStartedActivity();
        assertEquals(WebBrowser.class.getName(), topic.getComponent().getClassName());
        String url = topic.getStringExtra("URL");
        assertTrue(url.startsWith("file:///android_asset/"));
        try (InputStream in = info.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<html"));
        }
    }

    @Test
    public void recreatedInformationScreenKeepsEachPagesCategory() throws Exception {
        Activity home = launch();
        home.findViewById(R.id.navigation_find).performClick();
        waitFor(() -> false);
        ((GridView) home.findViewById(R.id.find_gv)).getChildAt(0).performClick();
        // Built from the intent the find tab started, so the controller can recreate the activity.
        ActivityController<InfomationActivity> info = Robolectric.buildActivity(InfomationActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        info.get().findViewById(R.id.label_life_ll).performClick();
        assertTrue(shows(info.get(), "儿童疫苗接种时间表"));
        // a configuration change: the fragment manager restores the pages
        info.recreate();
        // The life category item is still shown after recreation.
        assertTrue(shows(info.get(), "儿童疫苗接种时间表"));
    }

    @Test
    public void theTwoWebEntriesOpenTheirPagesInTheBrowser() throws Exception {
        Activity home = launch();
        home.findViewById(R.id.navigation_find).performClick();
        waitFor(() -> false);
        GridView grid = (GridView) home.findViewById(R.id.find_gv);
        // The expected URLs, one for grid position 4 and one for position 5, in that order.
        String[] urls = {"http://h5app.clinic.example/yunzhou/", "http://h5app.clinic.example/jiankangcp"};
        for (int i = 0; i < 2; i++) {
            // Each cell view is built by the adapter rather than taken from the grid's children,
            // and clicking it must start the browser.
            grid.getAdapter().getView(4 + i, null, grid).performClick();
            Activity browser = open(home, WebBrowser.class);
            waitFor(() -> false);
            assertEquals(urls[i], shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
        }
        // The adapter items at these two positions are the labels of the two web entries.
        assertEquals(List.of("孕周检查", "健康评测"), List.of(grid.getAdapter().getItem(4), grid.getAdapter().getItem(5)));
    }
}
