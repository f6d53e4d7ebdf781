/*
 * Robolectric tests for case records. One test goes from the home screen's find tab through the
 * case list, then adds a case with two uploaded pictures, views it, edits it and deletes it. The
 * other test drives the add form's checks directly. Both tests start signed in through the @Before
 * method. Each step takes over from the last by opening the activity that the previous click
 * started. Toast texts show which branch the form took.
 */
package com.zendatra.healthy.electriccase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatra.healthy.AppHost;
import com.zendatra.healthy.R;
import com.zendatra.healthy.ui.ImageViewer;
import com.zendatra.healthy.ui.widget.TwoSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ElectricCaseTest extends AppHost {

    @Before
    public void start() {
        // Runs before each test, so both tests work under the same signed-in account.
        signIn("10001", "13812345678", "e14fcd72fc01736928c70c08a0328de5");
    }

    /** The case row whose title is the text. */
    private static View row(Activity list, String title) {
        // Finds the view carrying the title inside the case list, then climbs its parents to the
        // row container. The title must sit inside a view with id lay_item.
        View v = find(list.findViewById(R.id.plv_cases), title);
        while (v.getId() != R.id.lay_item) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static String toast() {
        // Returns the newest toast, which may be left over from an earlier step if a click showed
        // none.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void caseIsAddedWithTwoPicturesShownEditedAndDeleted() throws Exception {
        Activity home = launch();
        home.findViewById(R.id.navigation_find).performClick();
        // The condition never holds, so this only waits out waitFor's limit. That gives the find
        // tab time to fill its grid before its third cell is clicked.
        waitFor(() -> false);
        ((GridView) home.findViewById(R.id.find_gv)).getChildAt(2).performClick();
        // The third grid cell starts the case list.
        Activity list = open(home, ElectricCaseListActivity.class);
        assertTrue(shows(list, "王建国 男 41岁"));
        // the seeded case has no pictures, and its page shows none
        row(list, "王建国 男 41岁").performClick();
        assertEquals(0, ((LinearLayout) open(list, CaseDetailActivity.class).findViewById(R.id.lay_pictures)).getChildCount());

        // The first lay_item view in the list opens the add form, not a case page.
        list.findViewById(R.id.lay_item).performClick();
        Activity add = open(list, AddOrEditCaseActivity.class);
        ((EditText) add.findViewById(R.id.et_name)).setText("王小明");
        ((EditText) add.findViewById(R.id.et_age)).setText("8");
        ((EditText) add.findViewById(R.id.et_detail)).setText("咳嗽三天，夜间加重。");

        // Two pictures picked through the document picker are uploaded and shown; a tap opens one.
        LinearLayout pictures = (LinearLayout) add.findViewById(R.id.lay_pictures);
        for (int i = 1; i <= 2; i++) {
            add.findViewById(R.id.iv_add_img).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.get_photo_from_gallery).performClick();
            // The gallery entry starts a document-picker request for a result. Answering that same
            // intent with RESULT_OK and the picture's URI completes the pick.
            ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
            Uri picked = pickedPicture("xray" + i + ".png", 600, 400, i == 1 ? Color.BLUE : Color.GREEN);
            shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
            // The strip holds one child beyond the pictures, so it has 2 children after the first
            // pick and 3 after the second.
            int shown = i + 1;
            assertTrue(waitFor(() -> pictures.getChildCount() == shown));
        }
        // Tapping the first picture opens the image viewer, which must hold a drawable.
        pictures.getChildAt(0).performClick();
        Activity viewer = open(add, ImageViewer.class);
        assertNotNull(((ImageView) viewer.findViewById(R.id.zoom_viewer)).getDrawable());

        add.findViewById(R.id.btn_save).performClick();
        // Saving finishes the form asynchronously, so the test waits for finishing before it reads
        // the toast.
        assertTrue(waitFor(add::isFinishing));
        assertEquals("保存成功", toast());
        assertTrue(shows(list, "王小明 男 8岁"));

        row(list, "王小明 男 8岁").performClick();
        Activity detail = open(list, CaseDetailActivity.class);
        assertTrue(texts(detail).containsAll(java.util.List.of("王小明", "男", "8岁", "咳嗽三天，夜间加重。")));
        LinearLayout shown = (LinearLayout) detail.findViewById(R.id.lay_pictures);
        // The case page lists only the two pictures, with no extra child.
        assertEquals(2, shown.getChildCount());
        for (int i = 0; i < 2; i++) {
            shown.getChildAt(i).performClick();
            // Each tap starts an activity whose URL extra points into the server's upload path.
            // Opening that URL must give a decodable image.
            String url = shadowOf(detail).getNextStartedActivity().getStringExtra("URL");
            assertTrue(url, url.startsWith("http://s.healthserver.example/upload/"));
            try (InputStream in = new URL(url).openStream()) {
                assertNotNull(BitmapFactory.decodeStream(in));
            }
        }

        // 编辑: the age becomes 9 months.
        detail.findViewById(R.id.back_home_lay).performClick();
        // On the case page, back_home_lay opens the same form in edit mode, filled in from the
        // case.
        Activity edit = open(detail, AddOrEditCaseActivity.class);
        assertEquals("王小明", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        // The two stored pictures plus the form's extra child give 3.
        assertEquals(3, ((LinearLayout) edit.findViewById(R.id.lay_pictures)).getChildCount());
        ((EditText) edit.findViewById(R.id.et_age)).setText("9");
        ((TwoSelector) edit.findViewById(R.id.ts_age_amount)).setChoice(1);
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(waitFor(edit::isFinishing));
        assertEquals("更新成功", toast());
        // A successful update closes the case page as well as the form.
        assertTrue(detail.isFinishing());
        assertTrue(shows(list, "王小明 男 9月"));

        row(list, "王小明 男 9月").performLongClick();
        // A long press raises a confirm dialog; its second button deletes the case.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice2).performClick();
        assertTrue(waitFor(() -> "删除成功".equals(toast())));
        // Waits out the list's reload after the delete toast, then checks that the row is gone.
        waitFor(() -> false);
        assertFalse(texts(list).contains("王小明 男 9月"));
        list.finish();
        // A freshly built list still shows the seeded case, so the delete removed only the new
        // one.
        Activity again = Robolectric.buildActivity(ElectricCaseListActivity.class).setup().get();
        assertTrue(shows(again, "王建国 男 41岁"));
    }

    @Test
    public void caseFormChecksNameAgeRangeAndDetailLength() throws Exception {
        // Built directly with edit=false, so only the form's own checks are exercised.
        Activity form = Robolectric.buildActivity(AddOrEditCaseActivity.class, new Intent().putExtra("edit", false)).setup().get();
        EditText name = (EditText) form.findViewById(R.id.et_name);
        EditText age = (EditText) form.findViewById(R.id.et_age);
        TwoSelector unit = (TwoSelector) form.findViewById(R.id.ts_age_amount);
        View save = form.findViewById(R.id.btn_save);

        // The checks run in order (name, then age), so each fix exposes the next message.
        save.performClick();
        assertEquals("请输入您的称呼", toast());
        name.setText("李四");
        save.performClick();
        assertEquals("请输入您的年龄", toast());
        // Each row holds a unit choice, an age text and the expected toast. Choice 0 is years,
        // allowed from 1 to 120. Choice 1 is months, where both 0 and 12 are rejected.
        String[][] bad = {{"0", "0", "岁数不能小于1,请重新输入"}, {"0", "121", "岁数不能大于120,请重新输入"},
                {"1", "0", "您输入的月数不正确,请重新输入"}, {"1", "12", "您输入的月数不正确,请重新输入"}};
        for (String[] b : bad) {
            unit.setChoice(Integer.parseInt(b[0]));
            age.setText(b[1]);
            save.performClick();
            // The age text is the assertion message, naming the row that failed.
            assertEquals(b[1], b[2], toast());
        }

        EditText detail = (EditText) form.findViewById(R.id.et_detail);
        // 401 characters are typed, but the field keeps 400 and the counter reads 400/400.
        detail.setText(new String(new char[401]).replace('\0', '字'));
        assertEquals(400, detail.getText().length());
        assertEquals("400/400", ((TextView) form.findViewById(R.id.tv_detail_length)).getText().toString());

        // 11 months lies inside the accepted month range, so this save goes through.
        unit.setChoice(1);
        age.setText("11");
        save.performClick();
        assertTrue(waitFor(form::isFinishing));
        assertEquals("保存成功", toast());
    }
}
