package com.zendatra.healthy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendatra.healthy.AppHost;
import com.zendatra.healthy.R;
import com.zendatra.healthy.utils.EncryptHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HospitalsTest {
    static final String USER = "10001", PHONE = "13812345678", MD5 = "e10adc3949ba59abbe56e057f20f883e";

    @Before
    public void start() {
        AppHost.startBackend();
    }

    @After
    public void stop() throws Exception {
        AppHost.endProcess();
    }

    /** The activity the screen started last, built and set up as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    static boolean shows(Activity a, String text) {
        return AppHost.waitFor(() -> AppHost.texts(a.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text)));
    }

    /** Clicks the shown text's nearest clickable view (the row or button holding it). */
    static void click(Activity a, String text) {
        assertTrue(text + " not in " + AppHost.texts(a.getWindow().getDecorView()), shows(a, text));
        View v = find(a.getWindow().getDecorView(), text);
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        assertNotNull("nothing clickable holds " + text, v);
        v.performClick();
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Asks the stand-in as the app does (field P encrypted), through the proxy the app uses. */
    static JsonObject backend(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://s.healthserver.example:7072/LoveHealthMain/" + path)
                .openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("P=" + URLEncoder.encode(EncryptHelper.Encrypt(json), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    static String hotFlag(String hosCode) throws Exception {
        for (com.google.gson.JsonElement e : backend("GetDbHospital", "{\"PageIndex\":\"1\",\"PageSize\":\"100\"}")
                .getAsJsonArray("HospitalList")) {
            if (hosCode.equals(e.getAsJsonObject().get("hosCode").getAsString())) {
                return e.getAsJsonObject().get("hotFlag").getAsString();
            }
        }
        return null;
    }

    @Test
    public void bookingTileListsHospitalsByDefaultSortAndCountsTheTap() throws Exception {
        Activity home = AppHost.launch();
        home.findViewById(R.id.yuyueguahao).performClick();
        HospitalListActivity list = follow(home, HospitalListActivity.class);
        assertTrue(shows(list, "市儿童医院"));
        List<String> texts = AppHost.texts(list.getWindow().getDecorView());
        assertTrue(texts.indexOf("市第一人民医院") < texts.indexOf("市中医院"));
        assertTrue(texts.indexOf("市中医院") < texts.indexOf("市妇幼保健院"));
        assertTrue(texts.contains("三级甲等"));

        click(list, "市妇幼保健院");
        Intent deps = shadowOf(list).getNextStartedActivity();
        assertEquals(DepartmentListActivity.class.getName(), deps.getComponent().getClassName());
        assertEquals("1003", deps.getStringExtra("HosCode"));
        assertTrue(deps.getBooleanExtra("from_home", false));
        assertEquals(1, list.getSharedPreferences("HOSPITAL_HOT_RECORD_PREFT_NAME", Context.MODE_PRIVATE).getInt("1003", 0));
    }

    @Test
    public void hospitalsTileOpensMicroSitesAndBackUploadsTheHotCounts() throws Exception {
        Activity home = AppHost.launch();
        home.findViewById(R.id.hospitals_ll).performClick();
        HospitalsQVLActivity hospitals = follow(home, HospitalsQVLActivity.class);
        for (int i = 0; i < 3; i++) {
            click(hospitals, "市中医院");
            Intent site = shadowOf(hospitals).getNextStartedActivity();
            assertEquals(HospitalMicroSite.class.getName(), site.getComponent().getClassName());
            assertEquals("1002", site.getStringExtra("HosCode"));
        }
        click(hospitals, "市第一人民医院");
        assertEquals("64", hotFlag("1002"));

        home.onBackPressed();
        assertTrue(AppHost.waitFor(home::isFinishing));
        assertEquals("67", hotFlag("1002"));
        assertEquals("86", hotFlag("1001"));
    }
}
