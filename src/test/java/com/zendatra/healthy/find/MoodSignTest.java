/*
 * Robolectric test of the daily mood sign on the find tab and of its timeline. It checks the
 * once-a-day rule in two ways. With MoodManager's local cache, a second tap sends nothing. With
 * the cache cleared, the server refuses and the app stores the server's sign in the cache. Each
 * step reads the cache state that the previous step left, so the order of the steps matters.
 */
package com.zendatra.healthy.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendatra.healthy.AppHost;
import com.zendatra.healthy.R;
import com.zendatra.healthy.find.utils.MoodManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoodSignTest extends AppHost {

    /**
     * True only when the view is VISIBLE, not when it is INVISIBLE or GONE.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void badMoodIsSignedOnceADayAndTheTimelineShowsTheServersList() throws Exception {
        signIn("10001", "13812345678", "e14fcd72fc01736928c70c08a0328de5");
        MoodManager moods = MoodManager.getInstance(RuntimeEnvironment.getApplication());

        Activity home = launch();
        home.findViewById(R.id.navigation_find).performClick();
        // Waits until the find tab has inflated the mood controls.
        assertTrue(waitFor(() -> home.findViewById(R.id.mood_bad) != null));
        // Before any sign, the no-mood layout is shown.
        assertTrue(shown(home, R.id.mood_no_layout));

        home.findViewById(R.id.mood_bad).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The second bad-mood type in the popup is stored as 焦虑.
        pop.getContentView().findViewById(R.id.mood_bad_type2).performClick();
        assertTrue(waitFor(() -> shown(home, R.id.mood_bad_layout)));
        assertEquals("焦虑", moods.getAll().getFirst().getMoodinfo());
        assertEquals(1, moods.getAll().size());

        // Today's sign is the newest cached entry: a second tap (once the add reply's one-second
        // cache is past) shows it and sends nothing.
        ShadowToast.reset();
        Thread.sleep(1100);
        home.findViewById(R.id.mood_happy).performClick();
        // The condition never holds; the call only gives any request from the tap time to answer.
        waitFor(() -> false);
        assertTrue(shown(home, R.id.mood_bad_layout));
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(1, moods.getAll().size());

        // Without the cache (another device) the server refuses a second sign; the app shows its sign.
        moods.clearAll();
        Thread.sleep(1100);
        home.findViewById(R.id.mood_happy).performClick();
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("今天已经签到过了")));
        assertTrue(waitFor(() -> moods.getAll().size() == 1));
        // The entry taken from the server carries status 2, and the bad-mood layout stays shown.
        assertEquals("2", moods.getAll().getFirst().getStatus());
        assertTrue(shown(home, R.id.mood_bad_layout));

        home.findViewById(R.id.bad_to_timeline).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        Activity timeline = Robolectric.buildActivity(MoodTIMELINEActivity.class, next).setup().get();
        assertTrue(waitFor(() -> texts(timeline).contains("焦虑")));
        // Today's entry is labelled 今天, and status 2 shows as 状态不佳.
        assertEquals("今天", ((TextView) timeline.findViewById(R.id.show_time)).getText().toString());
        assertEquals("状态不佳", ((TextView) timeline.findViewById(R.id.show_status)).getText().toString());
        assertEquals("焦虑", ((TextView) timeline.findViewById(R.id.show_moodinfo)).getText().toString());
        assertEquals("2", moods.getAll().getFirst().getStatus());
    }
}
