/*
 * Drives the queue-number screens under Robolectric. One test walks from the find tab through
 * choosing a hospital and scanning a patient code to that patient's queue list and the progress of
 * the queuing entry; the other opens the progress screen directly from a hand-built QueryEntity to
 * check the bar's counts and the one-minute refresh limit. first finds views by type, scan plays
 * the capture screen and feeds its result back, and bar turns the progress bar's three private
 * counts into text such as "2,3,1".
 */
package com.zendatra.healthy.queuenumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mining.app.zxing.MipcaActivityCapture;
import com.zendatra.healthy.AppHost;
import com.zendatra.healthy.R;
import com.zendatra.healthy.queuenumber.entity.QueryEntity;
import com.zendatra.healthy.ui.widget.ThreeProportionProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QueueNumberTest extends AppHost {

    /**
     * Pre-order depth-first search: the view itself, then its children in index order, so the
     * first match in layout order wins, or null if none. isInstance accepts subclasses, so asking
     * for TextView may return an EditText or a Button.
     */
    private static <T extends View> T first(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = first(((ViewGroup) v).getChildAt(i), cls);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Scans (types) the code on the capture stand-in and hands its answer back to the screen. */
    private static void scan(Activity screen, String code) {
        // Takes the intent the screen started for a result, so a tap on the scan button must come
        // first, or started is null.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MipcaActivityCapture.class.getName(), started.intent.getComponent().getClassName());
        Activity capture = Robolectric.buildActivity(MipcaActivityCapture.class, started.intent).setup().get();
        // The first EditText and the first Button in the capture layout must be the code field and
        // its confirm.
        first(capture.getWindow().getDecorView(), EditText.class).setText(code);
        first(capture.getWindow().getDecorView(), Button.class).performClick();
        assertTrue(capture.isFinishing());
        // Returning the result through the original request runs the screen's result handling as
        // after a real scan.
        shadowOf(screen).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    /**
     * The private fields X, Y and Z are read by reflection in that order; renaming one makes
     * getDeclaredField throw.
     */
    private static String bar(ThreeProportionProgressBar bar) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String name : new String[] {"X", "Y", "Z"}) {
            Field f = ThreeProportionProgressBar.class.getDeclaredField(name);
            f.setAccessible(true);
            sb.append(f.getInt(bar)).append(name.equals("Z") ? "" : ",");
        }
        return sb.toString();
    }

    @Test
    public void scannedPatientCodeListsItsQueuesAndTheProgressOfTheQueuingOne() throws Exception {
        Activity home = launch();
        home.findViewById(R.id.navigation_find).performClick();
        // The condition never holds, so the call only lets time pass while the tab loads; its
        // result is ignored.
        waitFor(() -> false);
        // The last cell is below the fold: its view as the grid's adapter makes it.
        GridView grid = (GridView) home.findViewById(R.id.find_gv);
        grid.getAdapter().getView(6, null, grid).performClick();
        Activity choose = open(home, ChooseHospitalActivity.class);
        assertTrue(waitFor(() -> texts(choose).contains("市第二人民医院")));
        assertFalse(texts(choose).contains("市第一人民医院"));
        View row = choose.findViewById(R.id.tx_hosName);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Activity queue = open(choose, QueueNumberActivity.class);
        assertTrue(texts(queue).contains("市第二人民医院"));

        queue.findViewById(R.id.btn_scan).performClick();
        scan(queue, "ABC-1");
        // A malformed code is refused with a toast, so the scan button is tapped again to start a
        // new capture.
        assertEquals("扫描失败,请重新扫描", ShadowToast.getTextOfLatestToast());
        queue.findViewById(R.id.btn_scan).performClick();
        scan(queue, "1000000000001");
        Activity list = open(queue, QueryListActivity.class);
        assertTrue(waitFor(() -> texts(list).contains("王建国/消化科")));
        List<String> texts = texts(list);
        assertTrue(texts.toString(), texts.containsAll(List.of("2026-12-16 上午", "排队中", "王建国/心内科", "2026-12-10 下午", "已就诊")));

        TextView enter = null;
        ViewGroup lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.plv_orders)).getRefreshableView();
        // Only laid-out rows are children; the row marked 排队中 gives the detail link, the last such
        // row winning and enter staying null if none matches.
        for (int i = 0; i < lv.getChildCount(); i++) {
            View item = lv.getChildAt(i);
            TextView mark = (TextView) item.findViewById(R.id.tv_cur_mark);
            if (mark != null && "排队中".equals(mark.getText().toString())) {
                enter = (TextView) item.findViewById(R.id.tv_enter_detail);
            }
        }
        enter.performClick();
        Activity progress = open(list, QueryProgressActivity.class);
        assertEquals("2,3,1", bar((ThreeProportionProgressBar) progress.findViewById(R.id.tpp_progress)));
        assertTrue(texts(progress)
                .containsAll(List.of("市第二人民医院/心内科", "您就诊的科室位于门诊楼3楼东区", "我:上午12号")));
        progress.findViewById(R.id.btn_refresh).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您请求的频率过高,请"));
    }

    /**
     * Only state and time vary; with state 1 the counts 5, 4 and 3 show on the bar as X, Y and Z.
     */
    private static QueryEntity entity(String state, long time) {
        QueryEntity e = new QueryEntity();
        e.setDepName("心内科");
        e.setDocName("刘明");
        e.setResOrder("上午12号");
        e.setResDate("2026-12-16");
        e.setResPlace("门诊楼3楼东区");
        e.setCurState(state);
        e.setFinishResNum("5");
        e.setWaitingResNum("4");
        e.setNotRegNum("3");
        e.setTime(time);
        return e;
    }

    private static Activity progress(QueryEntity e) {
        return Robolectric.buildActivity(QueryProgressActivity.class, new Intent().putExtra("result", "1000000000001")
                .putExtra("hosCode", "32010100").putExtra("hosName", "市第二人民医院").putExtra("entity", e)).setup().get();
    }

    @Test
    public void progressBarShowsTheCountsAndRefreshesOnlyAfterAMinute() throws Exception {
        Activity inRoom = progress(entity("-1", System.currentTimeMillis()));
        // State -1 shows 1,0,0 instead of the entity's counts.
        assertEquals("1,0,0", bar((ThreeProportionProgressBar) inRoom.findViewById(R.id.tpp_progress)));
        assertEquals("正在就诊", ((TextView) inRoom.findViewById(R.id.tv_status)).getText().toString());

        Activity waiting = progress(entity("1", System.currentTimeMillis() - 45000));
        ThreeProportionProgressBar tpp = (ThreeProportionProgressBar) waiting.findViewById(R.id.tpp_progress);
        assertEquals("5,4,3", bar(tpp));
        waiting.findViewById(R.id.btn_refresh).performClick();
        // Sixty minus 45 leaves 15 seconds; 14 is also accepted because time passes between
        // building the entity and the tap.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("您请求的频率过高,请1[45]秒后再试"));
        assertEquals("5,4,3", bar(tpp));

        // At 61 seconds the minute is over, so the refresh goes out and the counts of its reply
        // replace the entity's.
        Activity stale = progress(entity("1", System.currentTimeMillis() - 61000));
        ThreeProportionProgressBar counts = (ThreeProportionProgressBar) stale.findViewById(R.id.tpp_progress);
        stale.findViewById(R.id.btn_refresh).performClick();
        assertTrue(waitFor(() -> {
            // bar throws checked exceptions, which the condition cannot; any failure counts as not
            // yet.
            try {
                return "2,3,1".equals(bar(counts));
            } catch (Exception ex) {
                return false;
            }
        }));
        assertEquals("排队中", ((TextView) stale.findViewById(R.id.tv_status)).getText().toString());
    }
}
