package com.zendatra.healthy.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zendatra.healthy.AppHost;
import com.zendatra.healthy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Activity home;

    @Before
    public void start() throws Exception {
        HomeActivity.current_type = 1;
        AppHost.startBackend();
        home = AppHost.launch();
    }

    @After
    public void stop() {
        AppHost.stopBackend();
    }

    private boolean shows(String text) {
        return AppHost.waitFor(() -> texts().stream().anyMatch(t -> t.contains(text)));
    }

    private List<String> texts() {
        return AppHost.texts(home.getWindow().getDecorView());
    }

    @Test
    public void launcherShowsHotHospitalsAndDoctorsFromTheBackend() {
        assertTrue(home instanceof HomeActivity);
        assertTrue(shows("特色科室： 心血管内科"));
        assertTrue(shows("陈志明"));
        assertTrue(shows("擅长： 冠心病"));
    }

    @Test
    public void eachTabButtonShowsItsTab() {
        home.findViewById(R.id.navigation_find).performClick();
        assertTrue(shows("用药提醒"));
        assertFalse(texts().contains("热门医院"));

        home.findViewById(R.id.navigation_circle).performClick();
        assertTrue(shows("健康圈"));
        assertTrue(shows("一周低脂午餐食谱"));

        home.findViewById(R.id.seek_pills).performClick();
        assertTrue(shows("寻药"));
        assertTrue(shows("慢性胃炎"));

        home.findViewById(R.id.navigation_mine).performClick();
        assertTrue(shows("登录 / 注册"));

        home.findViewById(R.id.navigation_home).performClick();
        assertTrue(shows("热门医院"));
        assertFalse(texts().contains("登录 / 注册"));
    }
}
