/*
 * Exercises the hospital-facing screens against the test backend: the booking and hospitals tiles,
 * a hospital's micro-site and its menu, departments with tag filters, doctor detail with follow,
 * search and its history, collections, building layouts, adverts and list paging. Static helpers
 * find a shown text in the view tree and tap either its nearest clickable ancestor or its
 * AdapterView item. Other helpers chain launch, a tile click and open to reach a screen, and many
 * tests start from those chains. Backend state is checked by calling its endpoints with post, and
 * some tests restart the backend from an edited copy of the seed file, so the seed's contents
 * decide the expected codes and counts.
 */
package com.zendatra.healthy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.AppHost;
import com.zendatra.healthy.R;
import com.zendatra.healthy.entity.DoctorEntity;
import com.zendatra.healthy.fragment.SearchFragment;
import com.zendatra.healthy.ui.adapter.HospitalAdapter;
import com.zendatra.healthy.web.BannerViewer;
import com.zendatra.healthy.web.HospitalIntroActivity;

import healthserver.BackendStandIn;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class HospitalsTest extends AppHost {
    /**
     * Signed-in user, phone and password hash for the collection and coin tests; USER is also the
     * Uid sent in CollectManager queries.
     */
    static final String USER = "10001", PHONE = "13812345678", MD5 = "e10adc3949ba59abbe56e057f20f883e";

    /** Clicks the shown text's nearest clickable view (the row or button holding it). */
    static void click(Activity a, String text) {
        // Searches from the activity's decor view, so texts inside dialogs, which have their own
        // windows, are not reached.
        click(a.getWindow().getDecorView(), text);
    }

    /** The same, for a text under the given view only. */
    static void click(View root, String text) {
        // Polls until the text is present so asynchronous loads can finish; on failure the message
        // lists every text that was found.
        assertTrue(text + " not in " + texts(root), waitFor(() -> find(root, text) != null));
        View v = find(root, text);
        // Walks up through the parents to the first view that has a click listener, because the
        // text view itself usually has none; the walk ends at the root, whose parent is not a
        // View.
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        // A text with no clickable ancestor fails here with a clear message instead of a null
        // pointer.
        assertNotNull("nothing clickable holds " + text, v);
        v.performClick();
    }

    /**
     * Returns the hotFlag the backend holds for a hospital code, scanning one page of up to 100
     * hospitals; returns null if the code is not on that page.
     */
    static String hotFlag(String hosCode) throws Exception {
        for (JsonElement e : post(MAIN + "GetDbHospital", "{\"PageIndex\":\"1\",\"PageSize\":\"100\"}")
                .getAsJsonArray("HospitalList")) {
            if (hosCode.equals(e.getAsJsonObject().get("hosCode").getAsString())) {
                return e.getAsJsonObject().get("hotFlag").getAsString();
            }
        }
        return null;
    }

    @Test
    public void bookingTileListsHospitalsByDefaultSortAndCountsTheTap() throws Exception {
        Activity home = launch();
        home.findViewById(R.id.yuyueguahao).performClick();
        HospitalListActivity list = open(home, HospitalListActivity.class);
        assertTrue(shows(list, "市儿童医院"));
        assertTrue(shows(list, "三级甲等"));

        // A tap stores a per-hosCode count in preferences before the departments open; one tap on
        // 1003 gives a count of 1.
        click(list, "市妇幼保健院");
        Intent deps = shadowOf(list).getNextStartedActivity();
        assertEquals(DepartmentListActivity.class.getName(), deps.getComponent().getClassName());
        assertEquals("1003", deps.getStringExtra("HosCode"));
        assertTrue(deps.getBooleanExtra("from_home", false));
        assertEquals(1, list.getSharedPreferences("HOSPITAL_HOT_RECORD_PREFT_NAME", Context.MODE_PRIVATE).getInt("1003", 0));
    }

    @Test
    public void hospitalsTileOpensMicroSitesAndBackUploadsTheHotCounts() throws Exception {
        Activity home = launch();
        home.findViewById(R.id.hospitals_ll).performClick();
        HospitalsQVLActivity hospitals = open(home, HospitalsQVLActivity.class);
        // Three taps on hospital 1002, each starting its micro-site; until the upload below they
        // are counted only on the device.
        for (int i = 0; i < 3; i++) {
            click(hospitals, "市中医院");
            Intent site = shadowOf(hospitals).getNextStartedActivity();
            assertEquals(HospitalMicroSite.class.getName(), site.getComponent().getClassName());
            assertEquals("1002", site.getStringExtra("HosCode"));
        }
        // One tap on 1001 as well; the backend still holds 64 for 1002, so nothing has been sent
        // yet.
        click(hospitals, "市第一人民医院");
        assertEquals("64", hotFlag("1002"));

        // a second press while the counts go up sends them once
        home.onBackPressed();
        // The second back press finishes home, and the totals rise by exactly the taps: 64 + 3 =
        // 67 for 1002, and the single tap brings 1001 to 86.
        home.onBackPressed();
        assertTrue(waitFor(home::isFinishing));
        assertEquals("67", hotFlag("1002"));
        assertEquals("86", hotFlag("1001"));
    }

    /** Taps the shown row or cell of an AdapterView (grid, list) that holds the text. */
    static void clickItem(Activity a, AdapterView<?> list, String text) {
        // Polls for the text first, then turns the matched child into an adapter position by
        // adding the first visible position, because child indexes count only laid-out rows; child
        // 2 with first visible position 5 is position 7.
        assertTrue(text + " not in " + texts(list), waitFor(() -> find(list, text) != null));
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Only the first child holding the text is tapped; if the text is gone by the time the
            // loop runs, nothing is tapped.
            if (find(child, text) != null) {
                int position = list.getFirstVisiblePosition() + i;
                // performItemClick reaches the list's item listener, which a click on the row's
                // own views would not, which is why grid and list items are not tapped through
                // click().
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    /**
     * True once the newest dialog is showing and one of its texts contains the given part; it is a
     * substring match, so a longer message still passes.
     */
    static boolean dialogShows(String text) {
        return waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                        .stream().anyMatch(t -> t.contains(text)));
    }

    /** Home, the hospitals tile, then the named hospital's micro-site. */
    static HospitalMicroSite microSite(String hosName) throws Exception {
        // Picks the hospital by name and waits for the grade text as the sign that the
        // micro-site's detail has loaded; the grade checked is the one the hospital these tests
        // pass carries.
        Activity home = launch();
        home.findViewById(R.id.hospitals_ll).performClick();
        HospitalsQVLActivity hospitals = open(home, HospitalsQVLActivity.class);
        click(hospitals, hosName);
        HospitalMicroSite site = open(hospitals, HospitalMicroSite.class);
        assertTrue(shows(site, "三级甲等"));
        return site;
    }

    @Test
    public void microSiteShowsTheHospitalAndOpensItsMenuEntries() throws Exception {
        HospitalMicroSite site = microSite("市第一人民医院");
        GridView menu = site.findViewById(R.id.hos_detail_gv);
        List<String> entries = texts(menu);
        // Every expected menu entry must be shown, and none may fall back to the unknown-entry
        // label.
        assertTrue(entries.toString(), entries.containsAll(List.of("预约挂号", "医院简介", "医院布局", "医检报告", "排队叫号",
                "服务指南", "医院资讯")));
        assertTrue(!entries.contains("未知"));

        clickItem(site, menu, "预约挂号");
        Intent deps = shadowOf(site).getNextStartedActivity();
        assertEquals(DepartmentListActivity.class.getName(), deps.getComponent().getClassName());
        assertEquals("1001", deps.getStringExtra("HosCode"));
        // Each entry's target is checked through the intent the shadow recorded, without opening
        // that screen.
        assertTrue(deps.getBooleanExtra("from_site", false));

        clickItem(site, menu, "排队叫号");
        Intent queue = shadowOf(site).getNextStartedActivity();
        assertEquals("com.zendatra.healthy.queuenumber.QueueNumberActivity", queue.getComponent().getClassName());
        assertEquals("1001", queue.getStringExtra("hosCode"));

        clickItem(site, menu, "服务指南");
        // The service-guide URL ends in the hospital code, here 1001.
        assertEquals("http://h5app.clinic.example/guide/1001.html", shadowOf(site).getNextStartedActivity().getStringExtra("URL"));

        clickItem(site, menu, "医院资讯");
        // An entry that is not yet available shows a coming-soon dialog; it is dismissed so the
        // later dialogShows check cannot match it.
        assertTrue(dialogShows("即将开放，敬请期待"));
        ShadowDialog.getLatestDialog().dismiss();

        clickItem(site, menu, "医检报告");
        Intent report = shadowOf(site).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), report.getComponent().getClassName());
        // Without a sign-in the report entry goes to login, and the report screen's class travels
        // in the next extra.
        assertEquals("com.zendatra.healthy.healthreport.SearchReportByCheckListActivity", report.getStringExtra("next"));

        HospitalIntroActivity intro = introPage(site);
        ShadowWebView shadowWeb = shadowOf((WebView) intro.findViewById(R.id.webview));
        String js = shadowWeb.getLastLoadedUrl();
        // The intro page is filled by a javascript: URL that calls sethosName with the name,
        // grade, phone and address passed as quoted strings.
        assertTrue(js, js.startsWith("javascript:sethosName(") && js.contains("'市第一人民医院'") && js.contains("'三级甲等'")
                && js.contains("'0571-87000001'") && js.contains("解放路128号"));
        // the page's script calls the phone bridge on the WebView's own thread
        Thread bridge = new Thread(() -> ((HospitalIntroActivity) shadowWeb.getJavascriptInterface("introduce"))
                .callphone("0571-87000001"));
        // Starting the thread and then joining it runs the bridge call off the main thread and
        // waits for it, so the dialog it raises exists before the check.
        bridge.start();
        bridge.join();
        assertTrue(dialogShows("拨打0571-87000001电话"));
        // Confirming starts a dial intent with a tel: URI for the same number.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        Intent call = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0571-87000001", call.getDataString());
    }

    /** The micro-site's intro page, once its page has loaded and finished. */
    static HospitalIntroActivity introPage(HospitalMicroSite site) {
        // Opens the intro entry from the site's menu and waits until the WebView has loaded the
        // bundled intro asset.
        clickItem(site, site.findViewById(R.id.hos_detail_gv), "医院简介");
        HospitalIntroActivity intro = open(site, HospitalIntroActivity.class);
        WebView web = intro.findViewById(R.id.webview);
        assertTrue(waitFor(() -> "file:///android_asset/introduce.html".equals(shadowOf(web).getLastLoadedUrl())));
        // Robolectric's WebView loads nothing, so onPageFinished is called by hand; the callers
        // then read the javascript: URL that follows as the last loaded one.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return intro;
    }

    /** Starts the stand-in from a copy of the seed with the change made. */
    static void startBackendWith(Consumer<JsonObject> change) throws IOException {
        // Reads the seed from a path relative to the working directory, so the tests must run from
        // the module root.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(seed);
        // Each call writes a fresh temp file, leaving the shared seed unchanged for other tests.
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        startBackend(file);
    }

    @Test
    public void hospitalIntroWithoutItsTextStillFillsThePage() throws Exception {
        // Sets the first seeded hospital's intro text to JSON null; the page must still receive
        // the address.
        startBackendWith(seed -> seed.getAsJsonArray("hospitals").get(0).getAsJsonObject().add("hosIntroEx", JsonNull.INSTANCE));
        WebView web = introPage(microSite("市第一人民医院")).findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("解放路128号"));
    }

    @Test
    public void relocateListsTheHospitalsAndReturnsThePickedOne() throws Exception {
        // Opens the micro-site directly with isFromLocation, and the test expects its top-left
        // button to then lead to relocation.
        Intent fromLocation = new Intent(RuntimeEnvironment.getApplication(), HospitalMicroSite.class)
                .putExtra("isFromLocation", true).putExtra("HosCode", "1001").putExtra("HosName", "市第一人民医院");
        HospitalMicroSite site = Robolectric.buildActivity(HospitalMicroSite.class, fromLocation).setup().get();
        site.findViewById(R.id.ll_top_left_layout).performClick();
        RelocateActivity relocate = open(site, RelocateActivity.class);
        // no location fix arrives, so the list is asked for after eight seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // the rows are redrawn half a second after the answer
        assertTrue(waitFor(() -> {
            // Each poll advances the main looper by 100 ms, so the delayed redraw can run inside
            // waitFor.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return find(relocate.getWindow().getDecorView(), "市妇幼保健院") != null;
        }));
        click(relocate, "市妇幼保健院");
        // Picking a row finishes relocation with RESULT_OK and the picked hospital's code in the
        // result.
        assertEquals(Activity.RESULT_OK, shadowOf(relocate).getResultCode());
        assertEquals("1003", shadowOf(relocate).getResultIntent().getStringExtra("HosCode"));
    }

    /** Home, the booking tile, then the named hospital's departments. */
    static DepartmentListActivity departments(String hosName) throws Exception {
        Activity home = launch();
        home.findViewById(R.id.yuyueguahao).performClick();
        HospitalListActivity list = open(home, HospitalListActivity.class);
        click(list, hosName);
        return open(list, DepartmentListActivity.class);
    }

    /** 市第一人民医院 → 心血管内科 → 陈志明: his schedules. */
    static DoctorSchedulesActivity chenZhimingSchedules() throws Exception {
        DepartmentListActivity deps = departments("市第一人民医院");
        // Limited to the department list, so a match elsewhere on the screen is not tapped.
        click(deps.findViewById(R.id.plv_hospital), "心血管内科");
        DoctorListActivity doctors = open(deps, DoctorListActivity.class);
        click(doctors, "陈志明");
        return open(doctors, DoctorSchedulesActivity.class);
    }

    @Test
    public void departmentsFilterByTagAndOpenTheirDoctors() throws Exception {
        DepartmentListActivity deps = departments("市第一人民医院");
        assertTrue(shows(deps, "骨科"));
        ViewPager tags = deps.findViewById(R.id.dep_view_pager);
        // The tag pager's texts in order, with the all-departments tag first.
        assertEquals(List.of("全部", "内科", "心血管", "消化", "外科", "骨科"), texts(tags));
        assertEquals(View.VISIBLE, deps.findViewById(R.id.indicator).getVisibility());

        // Choosing the surgery tag must drop the cardiology department and keep orthopaedics.
        click(deps, "外科");
        assertTrue(waitFor(() -> find(deps.getWindow().getDecorView(), "心血管内科") == null));
        assertTrue(shows(deps, "骨科"));

        // The hospital-detail link opens the micro-site for the same code, 1001.
        click(deps, "查看医院详情");
        assertEquals("1001", open(deps, HospitalMicroSite.class).getIntent().getStringExtra("HosCode"));

        // Orthopaedics is also a tag in the pager, so the click is limited to the department list
        // to hit the row and not the tag.
        click(deps.findViewById(R.id.plv_hospital), "骨科");
        DoctorListActivity doctors = open(deps, DoctorListActivity.class);
        // The department's id, 103, travels as DepId.
        assertEquals("103", doctors.getIntent().getStringExtra("DepId"));
        assertTrue(shows(doctors, "孙立军"));
        assertTrue(shows(doctors, "擅长关节置换及运动损伤。"));
    }

    /** The ids the stand-in holds as the user's collections of the type. */
    static List<String> collected(String type, String listName, String idKey) throws Exception {
        // Queries the backend as USER; listName and idKey select the array and its id field, for
        // example type 3 with Doctors and docId for followed doctors, or type 1 with Hospitals and
        // hosCode for starred hospitals.
        List<String> ids = new ArrayList<>();
        post(MAIN + "CollectManager", "{\"Type\":\"Query\",\"CollectionType\":\"" + type + "\",\"Uid\":\"" + USER + "\"}")
                .getAsJsonArray(listName).forEach(e -> ids.add(e.getAsJsonObject().get(idKey).getAsString()));
        return ids;
    }

    @Test
    public void doctorDetailShowsTheDoctorAndFollowsThenUnfollows() throws Exception {
        signIn(USER, PHONE, MD5);
        DoctorSchedulesActivity schedules = chenZhimingSchedules();
        // the schedule header's doctor row (layout onClick doctorDesc); its schedules come from the stand-in's GetDoctorSch
        schedules.doctorDesc(null);
        DoctorDescActivity desc = open(schedules, DoctorDescActivity.class);
        assertTrue(shows(desc, "从事心血管内科临床工作三十年。"));
        assertTrue(shows(desc, "主任医师"));
        // The follow and followed icons swap visibility, and in every state checked here exactly
        // one of them is shown.
        View follow = desc.findViewById(R.id.img_collection), following = desc.findViewById(R.id.img_collection_success);
        assertEquals(View.VISIBLE, follow.getVisibility());
        assertEquals(View.GONE, following.getVisibility());

        follow.performClick();
        // The swap waits for the backend's answer, after which the backend holds exactly the one
        // followed doctor.
        assertTrue(waitFor(() -> following.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, follow.getVisibility());
        assertEquals(List.of("10101"), collected("3", "Doctors", "docId"));

        // a later visit shows the followed state
        DoctorDescActivity again = Robolectric.buildActivity(DoctorDescActivity.class, desc.getIntent()).setup().get();
        // A new activity built from the same intent must show the followed state when it loads.
        assertTrue(waitFor(() -> again.findViewById(R.id.img_collection_success).getVisibility() == View.VISIBLE));

        following.performClick();
        assertTrue(waitFor(() -> follow.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, following.getVisibility());
        // Unfollowing empties the backend list as well, not just the icon.
        assertEquals(List.of(), collected("3", "Doctors", "docId"));
    }

    @Test
    public void doctorDetailThatFailedToLoadStillFollows() throws Exception {
        signIn(USER, PHONE, MD5);
        DoctorSchedulesActivity schedules = chenZhimingSchedules();
        // With the backend stopped before the detail opens, its load fails with a network toast.
        stopBackend();
        schedules.doctorDesc(null);
        DoctorDescActivity desc = open(schedules, DoctorDescActivity.class);
        assertTrue(toasted("网络"));
        // Restarted after that failure, so only the load misses the backend; following must still
        // work even though the detail never loaded.
        startBackend();
        desc.findViewById(R.id.img_collection).performClick();
        assertTrue(waitFor(() -> desc.findViewById(R.id.img_collection_success).getVisibility() == View.VISIBLE));
        assertEquals(List.of("10101"), collected("3", "Doctors", "docId"));
    }

    static void search(EditText box, String text) {
        // Sets the text and fires the search IME action directly, as the keyboard's search key
        // would.
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchFindsHospitalsDepartmentsAndDoctorsAndKeepsTheHistory() throws Exception {
        Activity home = launch();
        home.findViewById(R.id.search_ll).performClick();
        SearchFragment search = open(home, SearchFragment.class);
        EditText box = search.findViewById(R.id.et_search);
        // Text made only of spaces counts as empty.
        search(box, "  ");
        assertTrue(toasted("搜索内容不能为空"));
        // This term matches a hospital and two departments, so one search returns rows of mixed
        // kinds.
        search(box, "中医");
        SearchActivity results = open(search, SearchActivity.class);
        ListView list = results.findViewById(R.id.search_result_list);
        assertTrue(shows(results, "中医妇科"));
        assertTrue(texts(list).containsAll(List.of("市中医院", "中医内科", "中医妇科")));
        // A department row opens its doctors with DepId 201, and a hospital row opens its
        // micro-site.
        clickItem(results, list, "中医内科");
        Intent doctors = shadowOf(results).getNextStartedActivity();
        assertEquals(DoctorListActivity.class.getName(), doctors.getComponent().getClassName());
        assertEquals("201", doctors.getStringExtra("DepId"));
        clickItem(results, list, "市中医院");
        assertEquals("1002", shadowOf(results).getNextStartedActivity().getStringExtra("HosCode"));
        EditText again = results.findViewById(R.id.et_search);
        // The results screen has its own search box; a term with no match gives the no-results
        // toast.
        search(again, "没有这家");
        assertTrue(toasted("没有搜索到结果"));

        // the hospital shortcut with no text shows the hospitals opened before
        search.findViewById(R.id.search_hos).performClick();
        SearchSingleItem hospitals = open(search, SearchSingleItem.class);
        // With an empty box the list shows history, which holds the hospital row tapped on the
        // results screen.
        assertTrue(shows(hospitals, "市中医院"));
        EditText single = hospitals.findViewById(R.id.et_search);
        search(single, "妇幼");
        // Limited to the result list, so only a row is tapped.
        click(hospitals.findViewById(R.id.search_listview), "市妇幼保健院");
        assertEquals("1003", open(hospitals, HospitalMicroSite.class).getIntent().getStringExtra("HosCode"));
        search(single, "眼科医院");
        assertTrue(toasted("没有搜索到结果"));

        // the doctor shortcut searches doctors
        search.findViewById(R.id.search_doc).performClick();
        SearchSingleItem docs = open(search, SearchSingleItem.class);
        search((EditText) docs.findViewById(R.id.et_search), "陈志明");
        click(docs.findViewById(R.id.search_listview), "陈志明");
        Intent schedule = shadowOf(docs).getNextStartedActivity();
        assertEquals(DoctorSchedulesActivity.class.getName(), schedule.getComponent().getClassName());
        // Doctor rows pass the doctor as a serializable extra, which is read back for its id.
        assertEquals("10101", ((DoctorEntity) schedule.getSerializableExtra("doctor")).getDocId());
    }

    @Test
    public void collectedHospitalAndDoctorShowInMyCollections() throws Exception {
        Activity home = launch();
        home.findViewById(R.id.navigation_mine).performClick();
        click(home, "我的收藏");
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Without a sign-in, my collections goes to login with the collections screen as next; the
        // test goes back home and signs in directly instead.
        assertEquals(MineCollectActivity.class.getName(), login.getStringExtra("next"));
        home.findViewById(R.id.navigation_home).performClick();

        signIn(USER, PHONE, MD5);
        HospitalMicroSite site = microSite("市第一人民医院");
        // The star toggles the collection; this first press adds hospital 1001.
        site.findViewById(R.id.site_collect_iv).performClick();
        assertTrue(toasted("收藏成功"));
        assertEquals(List.of("1001"), collected("1", "Hospitals", "hosCode"));
        // Follows doctor 10201 directly through the backend, so the doctor tab has a row to show.
        post(MAIN + "CollectManager", "{\"Type\":\"Insert\",\"CollectionType\":\"3\",\"CollectionData\":\"10201\",\"Uid\":\"" + USER + "\"}");

        // A new home launched after signing in, so my collections opens the collections screen
        // instead of login.
        home = launch();
        home.findViewById(R.id.navigation_mine).performClick();
        click(home, "我的收藏");
        MineCollectActivity mine = open(home, MineCollectActivity.class);
        assertTrue(shows(mine, "市第一人民医院"));
        click(mine, "市第一人民医院");
        assertEquals("1001", open(mine, HospitalMicroSite.class).getIntent().getStringExtra("HosCode"));

        mine.findViewById(R.id.c_doc_ll).performClick();
        assertTrue(shows(mine, "赵国华"));
        click(mine, "赵国华");
        Intent doctor = shadowOf(mine).getNextStartedActivity();
        assertEquals(DoctorSchedulesActivity.class.getName(), doctor.getComponent().getClassName());
        assertEquals("10201", ((DoctorEntity) doctor.getSerializableExtra("doctor")).getDocId());

        // taking the star back on the micro-site empties the hospital tab
        mine.findViewById(R.id.c_hos_ll).performClick();
        site.findViewById(R.id.site_collect_iv).performClick();
        assertTrue(toasted("已取消收藏"));
        assertEquals(List.of(), collected("1", "Hospitals", "hosCode"));
        assertTrue(shows(mine, "您还没有收藏的医院"));
    }

    @Test
    public void hospitalLayoutListsBuildingsAndTheirFloorsInOrder() throws Exception {
        HospitalMicroSite site = microSite("市第一人民医院");
        clickItem(site, site.findViewById(R.id.hos_detail_gv), "医院布局");
        HospitalLayout layout = open(site, HospitalLayout.class);
        // The layout screen receives the same hosCode.
        assertEquals("1001", layout.getIntent().getStringExtra("HosCode"));
        // Switches to the buildings tab before the expandable list is read.
        click(layout, "楼宇布局");
        ExpandableListView buildings = layout.findViewById(R.id.plv_buildings);
        assertTrue(waitFor(() -> texts(buildings).containsAll(List.of("门诊楼", "住院楼"))));
        clickItem(layout, buildings, "门诊楼");
        // Group 0 is the first building; expansion and its floor rows appear after the click, so
        // both are polled.
        assertTrue(waitFor(() -> buildings.isGroupExpanded(0)));
        assertTrue(waitFor(() -> texts(buildings).contains("消化内科")));
        List<String> texts = texts(buildings);
        // The first building's floors and their departments follow it in floor order, and the
        // collapsed second building comes last.
        assertEquals(List.of("门诊楼", "1F", "心血管内科", "2F", "消化内科", "3F", "骨科", "住院楼"), texts);
        clickItem(layout, buildings, "住院楼");
        // Under the second building, one row shows two departments joined by a space in a single
        // text.
        assertTrue(waitFor(() -> texts(buildings).contains("心血管内科 骨科")));
    }

    /** The shown page of an advert pager that reacts to a tap. */
    static View clickableAd(ViewPager pager) {
        // Returns the first laid-out page that has a click listener, since only such a page can
        // open anything; returns null if none has one yet.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void homeHotListsAndAdvertsOpenTheirScreensAndBannersAward() throws Exception {
        signIn(USER, PHONE, MD5);
        Activity home = launch();
        // Waits for the daily award so it has landed before the coin total is read below.
        assertTrue(waitFor(() -> ShadowToast.showedToast("+5健康币")));
        assertTrue(shows(home, "陈志明"));
        // Hot hospital and doctor rows on the home tab open the micro-site and the doctor's
        // schedules.
        click(home, "市第一人民医院");
        assertEquals("1001", open(home, HospitalMicroSite.class).getIntent().getStringExtra("HosCode"));
        click(home, "陈志明");
        Intent schedule = shadowOf(home).getNextStartedActivity();
        assertEquals(DoctorSchedulesActivity.class.getName(), schedule.getComponent().getClassName());
        assertEquals("10101", ((DoctorEntity) schedule.getSerializableExtra("doctor")).getDocId());

        ViewPager ads = home.findViewById(R.id.advertisement_pager);
        // A page has a click listener only once the adverts have loaded, so this is polled.
        assertTrue(waitFor(() -> clickableAd(ads) != null));
        clickableAd(ads).performClick();
        BannerViewer banner = open(home, BannerViewer.class);
        assertEquals("http://h5app.clinic.example/topic/heart.html", banner.getIntent().getStringExtra("URL"));
        // The first advert passes bannerorder 0.
        assertEquals("0", banner.getIntent().getStringExtra("bannerorder"));
        // Coin total before the banner awards; both later checks compare against it.
        int before = coins(USER, MD5);
        // Advancing the looper by 5 s lets the banner's reading award fire, adding 1 coin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(toasted("+1健康币"));
        assertEquals(before + 1, coins(USER, MD5));

        // sharing the banner through a platform of the share panel earns the share award
        WebView web = banner.findViewById(R.id.webview);
        // Reports 100% progress so the page counts as loaded before the share button is pressed.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        banner.getRightImg().performClick();
        assertTrue(dialogShows("分享到"));
        // Picks the first platform in the share list; sharing awards 2, so the total becomes
        // before + 1 + 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(toasted("+2健康币"));
        assertEquals(before + 3, coins(USER, MD5));

        // the hospitals screen's advert of type 2 opens the hospital it names
        home.findViewById(R.id.hospitals_ll).performClick();
        HospitalsQVLActivity hospitals = open(home, HospitalsQVLActivity.class);
        // Polls for both the pager and a clickable page, because the hospitals screen's advert
        // pager may not be found until its data loads.
        assertTrue(waitFor(() -> hospitals.findViewById(R.id.hospital_advertisement_pager) != null
                && clickableAd(hospitals.findViewById(R.id.hospital_advertisement_pager)) != null));
        clickableAd(hospitals.findViewById(R.id.hospital_advertisement_pager)).performClick();
        // The type-2 advert names hospital 1004 and opens its micro-site.
        assertEquals("1004", open(hospitals, HospitalMicroSite.class).getIntent().getStringExtra("HosCode"));
    }

    @Test
    public void homeWithoutAdvertsEmptiesTheCarousel() throws Exception {
        // Replaces the adverts with an empty array; the carousel's adapter must then report zero
        // pages.
        startBackendWith(seed -> seed.add("adverts", new JsonArray()));
        Activity home = launch();
        ViewPager ads = home.findViewById(R.id.advertisement_pager);
        assertTrue(waitFor(() -> ads.getAdapter().getCount() == 0));
    }

    @Test
    public void hospitalListSortsByDefaultSortNumberAndPullUpAddsTheNextPage() throws Exception {
        // a stand-in whose hospitals fill two pages of 100
        com.google.gson.JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        // Adds 105 minus the seeded count, so there are exactly 105 hospitals, which fill one page
        // of 100 and a second page of 5.
        int seeded = seed.getAsJsonArray("hospitals").size();
        for (int i = 0; i < 105 - seeded; i++) {
            JsonObject h = new JsonObject();
            h.addProperty("hosCode", String.valueOf(5000 + i));
            h.addProperty("hosName", "社区医院" + i);
            h.addProperty("hosType", "10");
            // defaultSort drops by 5 for each added hospital (1000, 995, 990, …), so sorting
            // ascending puts the later additions first.
            h.addProperty("defaultSort", String.valueOf(1000 - i * 5));
            h.add("departments", new JsonArray());
            seed.getAsJsonArray("hospitals").add(h);
        }
        // Written under target and served by a separate backend, so only this test sees the
        // 105-hospital seed.
        Path file = Paths.get("target/hospitals-two-pages.json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        stopBackend();
        BackendStandIn twoPages = new BackendStandIn(file);
        // start(0) picks a free port, which is published as the http.proxyPort system property so
        // the app's requests reach this backend.
        System.setProperty("http.proxyPort", String.valueOf(twoPages.start(0)));
        try {
            Activity home = launch();
            home.findViewById(R.id.yuyueguahao).performClick();
            HospitalListActivity list = open(home, HospitalListActivity.class);
            PullToRefreshListView plv = list.findViewById(R.id.plv_hospital);
            // The pull list wraps its adapter for header and footer rows, so the HospitalAdapter
            // is unwrapped to read its own items.
            HospitalAdapter rows = (HospitalAdapter)
                    ((HeaderViewListAdapter) plv.getRefreshableView().getAdapter()).getWrappedAdapter();
            // The adapter reports one more than the hospitals loaded: 101 for the first 100, and
            // 106 for all 105 below.
            assertTrue(waitFor(() -> rows.getCount() == 101));
            // While another page may follow, the list allows pulling from both ends.
            assertEquals(PullToRefreshBase.Mode.BOTH, plv.getMode());
            assertEquals("市第一人民医院", rows.getItem(0).getHosName());
            // The asserts expect the first page to hold the s seeded hospitals plus added
            // hospitals 0 to 99−s, sorted ascending: the seeded ones first, then the added one
            // with the smallest sort, 99−s.
            assertEquals("社区医院" + (99 - seeded), rows.getItem(seeded).getHosName());

            // what a pull past the last row calls
            Field pull = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            pull.setAccessible(true);
            ((PullToRefreshBase.OnRefreshListener2<ListView>) pull.get(plv))
                    .onPullUpToRefresh(plv);
            assertTrue(waitFor(() -> rows.getCount() == 106));
            Set<String> names = new HashSet<>();
            double last = -1;
            // All 105 rows must be in ascending defaultSort order and have distinct names, so the
            // second page was merged and sorted in, not appended as it came or duplicated.
            for (int i = 0; i < 105; i++) {
                names.add(rows.getItem(i).getHosName());
                double sort = Double.parseDouble(rows.getItem(i).getDefaultSort());
                assertTrue(rows.getItem(i).getHosName(), sort >= last);
                last = sort;
            }
            assertEquals(105, names.size());
            // After merging, index s holds added hospital 104−s, the smallest sort of all added
            // ones, and the last row is added hospital 0, with sort 1000.
            assertEquals("社区医院" + (104 - seeded), rows.getItem(seeded).getHosName());
            assertEquals("社区医院0", rows.getItem(104).getHosName());
            // After the last page, pulling up is turned off and only pulling from the start
            // remains.
            assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, plv.getMode());
        } finally {
            // Stopped in finally, so a failed assert does not leave this backend running.
            twoPages.stop();
        }
    }

    @Test
    public void departmentTagsFilterFromAllDepartmentsAndMarkTheChosenTag() throws Exception {
        DepartmentListActivity deps = departments("市第一人民医院");
        View list = deps.findViewById(R.id.plv_hospital);
        ViewPager tags = deps.findViewById(R.id.dep_view_pager);
        assertTrue(waitFor(() -> texts(list).contains("骨科")));
        // Limited to the tag pager, so the tag is tapped rather than a department row.
        click(tags, "内科");
        assertTrue(waitFor(() -> !texts(list).contains("骨科")));
        assertTrue(texts(list).containsAll(List.of("心血管内科", "消化内科")));
        // The chosen tag's text takes the main colour, and the unchosen all-departments tag does
        // not.
        int green = deps.getResources().getColor(R.color.public_main_color);
        assertEquals(green, find(tags, "内科").getCurrentTextColor());
        assertTrue(green != find(tags, "全部").getCurrentTextColor());

        click(tags, "消化");
        assertTrue(waitFor(() -> !texts(list).contains("心血管内科")));
        assertTrue(texts(list).contains("消化内科"));
        click(tags, "全部");
        assertTrue(waitFor(() -> texts(list).containsAll(List.of("心血管内科", "消化内科", "骨科"))));
        assertEquals(green, find(tags, "全部").getCurrentTextColor());
    }

    @Test
    public void searchHistoryListsTheNewestFirstOnceEachAndClears() throws Exception {
        Activity home = launch();
        home.findViewById(R.id.search_ll).performClick();
        SearchFragment search = open(home, SearchFragment.class);
        search.findViewById(R.id.search_hos).performClick();
        SearchSingleItem hospitals = open(search, SearchSingleItem.class);
        EditText box = hospitals.findViewById(R.id.et_search);
        View results = hospitals.findViewById(R.id.search_listview);
        // One hospital is searched and opened twice, so history must hold it only once and move it
        // to the front.
        for (String name : new String[] {"市中医院", "市儿童医院", "市妇幼保健院", "市中医院"}) {
            search(box, name);
            click(results, name);
        }
        box.setText("");
        // History rows show the name and then the grade, newest first: the hospital opened twice
        // comes first, then the other two in reverse order of opening.
        List<String> history = List.of("市中医院", "三级乙等", "市妇幼保健院", "二级甲等", "市儿童医院", "三级甲等");
        assertTrue(waitFor(() -> texts(results).containsAll(history)));
        // The subList check fixes the order of the first six texts, not just their presence.
        assertEquals(history, texts(results).subList(0, 6));

        // a new screen shows the same order
        search.findViewById(R.id.search_hos).performClick();
        SearchSingleItem again = open(search, SearchSingleItem.class);
        View againResults = again.findViewById(R.id.search_listview);
        assertTrue(waitFor(() -> texts(againResults).containsAll(history)));
        assertEquals(history, texts(againResults).subList(0, 6));

        // After clearing, the list hides on this screen and stays gone on a new screen, so the
        // history is gone for later screens too.
        click(againResults, "清除搜索历史");
        assertTrue(waitFor(() -> againResults.getVisibility() != View.VISIBLE));
        search.findViewById(R.id.search_hos).performClick();
        SearchSingleItem cleared = open(search, SearchSingleItem.class);
        assertEquals(View.GONE, cleared.findViewById(R.id.search_listview).getVisibility());
    }
}
