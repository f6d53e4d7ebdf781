/*
 * Robolectric tests for the health report screens, built on AppHost's helpers, with a user seeded
 * before each test. The first test goes from the home screen's find tab to the search by ID card
 * and checks the masked identity and the result list. It then opens one report's detail page and
 * downloads each PNG page image its HTML links to. Next it searches by check-list number at a
 * hospital picked through a chooser that returns a result. The second test opens the result screen
 * directly and checks which reports each year tab keeps, reading the examination numbers from the
 * list adapter.
 */
package com.zendatra.healthy.healthreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.AppHost;
import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.entity.ExaminationEntity;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.ui.ChooseHospitalActivity;
import com.zendatra.healthy.ui.RegisterOtherInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class HealthReportTest extends AppHost {

    @Before
    public void start() {
        // The seed user, with the real name and ID card number the report searches send.
        Context context = RuntimeEnvironment.getApplication();
        UserInfoEntityNew user = new UserInfoEntityNew();
        user.setUid("10001");
        user.setTelephone("13812345678");
        user.setPassword("e14fcd72fc01736928c70c08a0328de5");
        user.setUserStat("2");
        user.setRealName("王建国");
        user.setIDCardNo("330106198503152310");
        // The same entity is stored as login info, as main user and as added account before any
        // screen starts.
        UserInfoManager.getInstance().saveLoginInfo(context, user);
        UserInfoManager.getInstance().setMainUser(context, user);
        UserInfoManager.getInstance().setAddAccountOk(context, user);
    }

    /**
     * Finds the view that shows the given text and climbs its parents until one has a click
     * listener, because the text usually sits inside the row that takes the click.
     */
    private static View clickable(View v, String text) {
        View f = find(v, text);
        while (!f.hasOnClickListeners()) {
            f = (View) f.getParent();
        }
        return f;
    }

    @Test
    public void reportsFoundByIdCardAndByCheckListOpenTheirPages() throws Exception {
        Activity home = launch();
        home.findViewById(R.id.navigation_find).performClick();
        // The condition is always false and the result is ignored, so this call serves only as a
        // pause before a grid cell is clicked.
        waitFor(() -> false);
        ((GridView) home.findViewById(R.id.find_gv)).getChildAt(1).performClick();
        // The second grid cell leads to the other-info screen, and the ID card search screen opens
        // from there without a further tap.
        Activity other = open(home, RegisterOtherInfo.class);
        Activity byCard = open(other, SearchReportByIdcardActivity.class);
        // The card number shows its first six and last four digits, with the middle eight replaced
        // by asterisks.
        assertTrue(texts(byCard).containsAll(List.of("王建国", "330106********2310")));

        byCard.findViewById(R.id.search_by_cardid).performClick();
        Activity result = open(byCard, HealthReportResultActivity.class);
        assertTrue(shows(result, "JY20261120001"));
        // The newest report was sent 26 days ago, so its date is today minus 26 days, written as
        // year/month/day with slashes.
        String sent = LocalDate.now().minusDays(26).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        assertTrue(texts(result).containsAll(List.of(sent, "市第一人民医院")));
        // The expected order runs from the report sent 26 days ago to the oldest, matching the
        // ages given in the second test.
        assertEquals(List.of("JY20261120001", "JY20251216008", "JY20250612003", "TJ20241216021", "TJ20230305017"),
                numbers(result));
        ListView rows = ((PullToRefreshListView) result.findViewById(R.id.health_report_listview)).getRefreshableView();
        // Stays null if no attached row shows the number, and the click below then throws and
        // fails the test.
        View first = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (find(rows.getChildAt(i), "JY20261120001") != null) {
                first = rows.getChildAt(i);
            }
        }
        first.findViewById(R.id.detail).performClick();
        Activity detail = open(result, HealthReportDetail.class);
        WebView web = (WebView) detail.findViewById(R.id.webview);
        // The detail screen passes its HTML to loadDataWithBaseURL, and the wait ends once the
        // shadow has recorded that call.
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // Matches each PNG link under the report path, where a link may not contain a quote, an
        // apostrophe, a space or a closing parenthesis.
        Matcher pages = Pattern.compile("http://s\\.healthserver\\.example:7072/LoveHealthReportMain/[^\"' )]+\\.png").matcher(html);
        int count = 0;
        while (pages.find()) {
            count++;
            try (InputStream in = new URL(pages.group()).openStream()) {
                byte[] png = in.readAllBytes();
                // Bytes 1 to 3 of every PNG signature spell PNG, so this checks that each link
                // serves an image and not an error page.
                assertEquals("PNG", new String(png, 1, 3, "ISO-8859-1"));
            }
        }
        // Exactly two page images are expected, and the HTML is the failure message so a mismatch
        // shows what was parsed.
        assertEquals(html, 2, count);

        // By check-list number at a chosen hospital (the screen ignores taps under a second apart).
        Thread.sleep(1000);
        byCard.findViewById(R.id.tv_search_report_by_checklist).performClick();
        Activity byList = open(byCard, SearchReportByCheckListActivity.class);
        byList.findViewById(R.id.choose_hos).performClick();
        // The hospital chooser is started for a result, so the test builds it from the recorded
        // intent, taps a hospital and hands the chooser's result code and intent back to the
        // search screen itself.
        ShadowActivity.IntentForResult choose = shadowOf(byList).getNextStartedActivityForResult();
        Activity chooser = Robolectric.buildActivity(ChooseHospitalActivity.class, choose.intent).setup().get();
        assertTrue(shows(chooser, "市中医院"));
        clickable(chooser.getWindow().getDecorView(), "市中医院").performClick();
        shadowOf(byList).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertTrue(texts(byList).contains("市中医院"));
        ((EditText) byList.findViewById(R.id.input_check_list_number)).setText("JY20250612003");
        byList.findViewById(R.id.search_by_checklist).performClick();
        Activity found = open(byList, HealthReportResultActivity.class);
        assertTrue(shows(found, "JY20250612003"));
        assertFalse(texts(found).contains("JY20261120001"));
        // A check-list search returns only the matching report, and the year tabs are hidden on
        // that result.
        assertEquals(View.GONE, found.findViewById(R.id.tab_group).getVisibility());
    }

    @Test
    public void yearTabsKeepTheReportsSentWithinOneAndTwoYears() throws Exception {
        // The seed's reports were sent 26, 365, 366, 730 and 731 days ago.
        Activity result = Robolectric.buildActivity(HealthReportResultActivity.class,
                new Intent().putExtra("seach_type", 1)).setup().get();
        // The list fills after setup, so the test waits until all five seeded reports are in the
        // adapter.
        assertTrue(waitFor(() -> numbers(result).size() == 5));
        result.findViewById(R.id.tab_one_year).performClick();
        // One year keeps the reports 26 and 365 days old, so a report exactly 365 days old still
        // counts and one 366 days old does not.
        assertEquals(List.of("JY20261120001", "JY20251216008"), numbers(result));
        result.findViewById(R.id.tab_two_year).performClick();
        // Two years adds the reports 366 and 730 days old and drops the one 731 days old.
        assertEquals(List.of("JY20261120001", "JY20251216008", "JY20250612003", "TJ20241216021"), numbers(result));
        result.findViewById(R.id.tab_all).performClick();
        assertEquals(5, numbers(result).size());
    }

    /**
     * Collects the examination number of every adapter item in order, including rows that are not
     * on screen, and skips any item that is not an ExaminationEntity.
     */
    private static List<String> numbers(Activity result) {
        ListView rows = ((PullToRefreshListView) result.findViewById(R.id.health_report_listview)).getRefreshableView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof ExaminationEntity) {
                out.add(((ExaminationEntity) item).getExaminationNo());
            }
        }
        return out;
    }
}
