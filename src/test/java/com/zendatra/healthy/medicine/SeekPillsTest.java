/*
 * Drives the medicine-search part of the app from a launched app: the tab's disease list, disease
 * details, the search screen with its history, and the results screen with its highlighting,
 * paging and grouping. Helpers find views by their shown text (clickRow), read the result list
 * through its wrapped adapter (results) and turn each item into a "type name" string (names), so
 * assertions compare plain lists. Async loads are awaited with settle, which advances the main
 * looper in 20 ms steps between checks. searchFromTab goes through seekPillsTab, which sets the
 * home field that the later open calls read from.
 */
package com.zendatra.healthy.medicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.AppHost;
import com.zendatra.healthy.R;
import com.zendatra.healthy.entity.DoctorEntity;
import com.zendatra.healthy.medicine.adapter.SearchHistoryAdapter;
import com.zendatra.healthy.medicine.entity.SearchRes;
import com.zendatra.healthy.ui.DiseaseDetailActivity;
import com.zendatra.healthy.ui.DoctorSchedulesActivity;
import com.zendatra.healthy.ui.HospitalMicroSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SeekPillsTest extends AppHost {
    /**
     * Set by seekPillsTab and used as the screen that later activities are opened from. Tests that
     * build screens directly leave it null.
     */
    private Activity home;

    /** Runs the main looper, drawing frames, until the condition holds or ten seconds pass. */
    private static boolean settle(java.util.function.BooleanSupplier condition) {
        // Each poll first advances the paused main looper by 20 ms, so posted callbacks and frame
        // work run before the condition is checked. Without this step the condition would never
        // change between polls.
        return waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** Clicks the row (the nearest clickable view) that shows the text. */
    private static void clickRow(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        // The matched view is often a text inside a row. Climbing to the first ancestor that has a
        // click listener reaches the row itself, as a finger tap would.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static void imeSearch(EditText et, String text) {
        et.setText(text);
        // Fires the editor action directly, the same path the keyboard's search key takes, so the
        // screen's listener runs without any key event.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The seek-pills tab of a freshly started app, once its diseases are shown. */
    private Activity seekPillsTab() throws Exception {
        home = launch();
        home.findViewById(R.id.seek_pills).performClick();
        // Influenza showing in the list proves the tab's disease data has loaded before anything
        // taps it.
        assertTrue(shows(home, "流行性感冒"));
        return home;
    }

    /** From the tab's search bar: searches the text and opens the results screen. */
    private M_SearchShowActivity searchFromTab(String text) throws Exception {
        // This relaunches the app through seekPillsTab, which also sets home for the open calls
        // below.
        seekPillsTab().findViewById(R.id.seach_pills_ll).performClick();
        M_SearchActivity search = open(home, M_SearchActivity.class);
        imeSearch(search.findViewById(R.id.et_search), text);
        return open(search, M_SearchShowActivity.class);
    }

    private static List<SearchRes> results(M_SearchShowActivity show) {
        ListView list = ((PullToRefreshListView) show.findViewById(R.id.m_search_plv)).getRefreshableView();
        // The pull-to-refresh list wraps its adapter with header and footer views. Reading the
        // wrapped adapter counts data items only, so the sizes asserted below match the result
        // counts.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        List<SearchRes> out = new ArrayList<>();
        for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
            out.add((SearchRes) adapter.getWrappedAdapter().getItem(i));
        }
        return out;
    }

    private static List<String> names(List<SearchRes> results) {
        List<String> out = new ArrayList<>();
        for (SearchRes r : results) {
            // Strips the <em> and </em> highlight tags, so a name such as 硝苯<em>地平</em>缓释片 of type
            // MED reads "MED 硝苯地平缓释片".
            out.add(r.getType() + " " + r.getName().replaceAll("</?em>", ""));
        }
        return out;
    }

    /** Drags the list upwards from its end and lets go, as a finger pulling up for more. */
    private static void pullUp(View view) {
        // Presses 10 px above the bottom edge and moves up in ten 40 px steps, 10 ms apart. It
        // releases 400 px higher at 120 ms, so the list gets one continuous upward drag from its
        // end rather than a tap.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 400, 0));
    }

    @Test
    public void diseaseRowShowsItsDoctorsHospitalsAndMedicines() throws Exception {
        clickRow(seekPillsTab(), "高血压");
        DiseaseDetailActivity detail = open(home, DiseaseDetailActivity.class);
        // Waiting for a medicine name makes sure the detail's async sections have filled before
        // the texts are collected.
        assertTrue(shows(detail, "硝苯地平缓释片"));
        List<String> texts = texts(detail);
        assertTrue(texts.containsAll(Arrays.asList("推荐医生", "陈志明", "林雅", "推荐医院", "市第一人民医院", "市中医院",
                "常用药品", "氨氯地平片", "主要治疗： 高血压、心绞痛")));
        // A doctor who must not be listed for this disease stays off the screen.
        assertFalse(texts.contains("赵国华"));

        clickRow(detail, "林雅");
        Intent doctor = shadowOf(detail).getNextStartedActivity();
        assertEquals(DoctorSchedulesActivity.class.getName(), doctor.getComponent().getClassName());
        DoctorEntity d = (DoctorEntity) doctor.getSerializableExtra("doctor");
        // The doctor extra's ids are joined into one string, so a single assertion checks the
        // doctor, hospital and department ids together.
        assertEquals("10102 1001 101", d.getDocId() + " " + d.getHosCode() + " " + d.getDepId());

        clickRow(detail, "市中医院");
        Intent hospital = shadowOf(detail).getNextStartedActivity();
        assertEquals(HospitalMicroSite.class.getName(), hospital.getComponent().getClassName());
        assertEquals("1002", hospital.getStringExtra("HosCode"));
    }

    @Test
    public void searchBarSearchesMedicineNamesAndKeepsHistory() throws Exception {
        seekPillsTab().findViewById(R.id.seach_pills_ll).performClick();
        M_SearchActivity search = open(home, M_SearchActivity.class);
        assertTrue(shows(search, "慢性胃炎"));
        EditText et = search.findViewById(R.id.et_search);
        // A query of only spaces counts as empty: a toast appears and no results screen starts.
        imeSearch(et, "  ");
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(search).getNextStartedActivity());

        imeSearch(et, "地平");
        M_SearchShowActivity show = open(search, M_SearchShowActivity.class);
        // The submitted query now appears in the search screen's history.
        assertTrue(shows(search, "地平"));
        assertTrue(settle(() -> results(show).size() == 3));
        // A TOP_T group header comes first, then the two MED rows under it, three items in all.
        assertEquals(Arrays.asList("TOP_T 药品", "MED 硝苯地平缓释片", "MED 氨氯地平片"), names(results(show)));
        assertTrue(shows(show, "氨氯地平片"));
        Spanned shown = (Spanned) find(show.getWindow().getDecorView(), "氨氯地平片").getText();
        // Exactly one red span must cover just the query text inside the medicine name, not the
        // whole name.
        ForegroundColorSpan[] red = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
        assertEquals(1, red.length);
        assertEquals(Color.RED, red[0].getForegroundColor());
        assertEquals("地平", shown.subSequence(shown.getSpanStart(red[0]), shown.getSpanEnd(red[0])).toString());

        clickRow(search, "清除历史记录");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确认清除历史记录?"));
        // btn_choice2 is the dialog's confirming button. Both the history view and the stored
        // history must end up empty.
        confirm.findViewById(R.id.btn_choice2).performClick();
        assertTrue(settle(() -> find(search.getWindow().getDecorView(), "地平") == null));
        assertTrue(MedicineOrDiseaseHistory.getInstance(search).getHistory().isEmpty());
    }

    @Test
    public void pullUpAtTheEndOfResultsBringsTheNextPageWithoutRepeats() throws Exception {
        // A stand-in with 60 medicines that match one query, more than the screen's page of 50.
        JsonObject seed = JsonParser.parseString(Files.readString(Paths.get("stubs/server/seed.json"))).getAsJsonObject();
        // The ids run from 901 to 960 and the names from 止咳糖浆1号 to 止咳糖浆60号, all distinct. Any row
        // repeated across pages therefore shows up in the HashSet check at the end.
        for (int i = 1; i <= 60; i++) {
            JsonObject medicine = new JsonObject();
            medicine.addProperty("id", String.valueOf(900 + i));
            medicine.addProperty("medname", "止咳糖浆" + i + "号");
            medicine.addProperty("sort", "");
            seed.getAsJsonArray("medicines").add(medicine);
        }
        Path file = Files.createTempFile("seed", ".json");
        Files.writeString(file, seed.toString());
        // The backend restarts on the enlarged seed file before the app searches it.
        startBackend(file);

        M_SearchShowActivity show = searchFromTab("止咳糖浆");
        // The 51 items are the one TOP_T header plus the first page of 50 medicines.
        assertTrue(settle(() -> results(show).size() == 51));
        PullToRefreshListView list = show.findViewById(R.id.m_search_plv);
        // Scrolls to the last item and waits until it is laid out, so the pull below starts from
        // the end of the list.
        list.getRefreshableView().setSelection(50);
        settle(() -> list.getRefreshableView().getLastVisiblePosition() == list.getRefreshableView().getCount() - 1);
        pullUp(list);
        assertTrue(list.isRefreshing());
        // After the second page the list holds the header plus all 60 medicines. 61 distinct names
        // prove that no row came twice.
        assertTrue(settle(() -> results(show).size() == 61));
        assertEquals(61, new HashSet<>(names(results(show))).size());
    }

    @Test
    public void resultRowsOpenMedicineAndDiseaseDetails() throws Exception {
        M_SearchShowActivity show = searchFromTab("感冒");
        assertTrue(shows(show, "小儿感冒颗粒"));
        clickRow(show, "小儿感冒颗粒");
        MedicineDetailCMPDBActivity medicine = open(show, MedicineDetailCMPDBActivity.class);
        assertTrue(shows(medicine, "小儿感冒颗粒"));
        WebView web = medicine.findViewById(R.id.content_web);
        // The medicine's description goes into the WebView as HTML data, so the check reads what
        // Robolectric recorded for loadDataWithBaseURL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("小儿风热感冒，发热、咳嗽、咽痛"));

        // The results screen stays alive behind the medicine detail, so its disease row can be
        // clicked next.
        clickRow(show, "流行性感冒");
        DiseaseDetailCMPDBActivity disease = open(show, DiseaseDetailCMPDBActivity.class);
        assertTrue(shows(disease, "流行性感冒"));
        WebView symptom = disease.findViewById(R.id.content_web);
        assertTrue(shadowOf(symptom).getLastLoadDataWithBaseURL().data.contains("突发高热、头痛、全身肌肉酸痛"));
    }

    @Test
    public void historyKeepsTheTenLatestSearchesOnceEachNewestFirst() throws Exception {
        // Built directly with no home activity. The history lives in MedicineOrDiseaseHistory and
        // outlives this activity.
        M_SearchActivity search = Robolectric.buildActivity(M_SearchActivity.class).setup().get();
        EditText et = search.findViewById(R.id.et_search);
        for (int i = 1; i <= 11; i++) {
            imeSearch(et, "药" + i);
        }
        // Trace: after eleven searches the history keeps 药2 to 药11, because 药1 falls out.
        // Repeating 药5 moves it to the newest end instead of adding a copy. 药12 then pushes out
        // 药2, which leaves the ten expected names.
        imeSearch(et, "药5");
        imeSearch(et, "药12");
        List<String> expected = Arrays.asList("药12", "药5", "药11", "药10", "药9", "药8", "药7", "药6", "药4", "药3");
        List<String> stored = new ArrayList<>();
        for (SearchEntity e : MedicineOrDiseaseHistory.getInstance(search).getHistory()) {
            // getHistory lists the oldest first, so inserting each entry at the front yields
            // newest-first order for the comparison.
            stored.add(0, e.getSearchName());
        }
        assertEquals(expected, stored);

        // A fresh screen must show the same ten in the same order, read through its adapter from
        // the stored history.
        M_SearchActivity again = Robolectric.buildActivity(M_SearchActivity.class).setup().get();
        SearchHistoryAdapter adapter = (SearchHistoryAdapter) ((ListView) again.findViewById(R.id.search_history_lv)).getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            shown.add(adapter.getItem(i).getSearchName());
        }
        assertEquals(expected, shown);
    }

    @Test
    public void recommendedResultsComeFirstInNumericOrderThenMedicinesThenDiseases() throws Exception {
        // searchString is the extra the results screen takes its query from, so the screen can
        // start without the search screen.
        Intent intent = new Intent().putExtra("searchString", "感冒");
        M_SearchShowActivity show = Robolectric.buildActivity(M_SearchShowActivity.class, intent).setup().get();
        assertTrue(settle(() -> !results(show).isEmpty()));
        // The groups come in order (recommended, then medicines, then diseases), each introduced
        // by its own TOP_T header row.
        assertEquals(Arrays.asList("TOP_T 推荐", "MED 感冒灵颗粒", "DES 感冒", "TOP_T 药品", "MED 小儿感冒颗粒",
                "TOP_T 疾病", "DES 流行性感冒"), names(results(show)));
    }
}
