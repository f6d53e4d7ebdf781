/*
 * Books appointments through the app's own screens under Robolectric: home, hospital, department
 * and doctor lead to the confirm screen, the payment choice and the result dialog, after which the
 * mine tab's lists of appointments and delegations are checked, as are card entry, the real-name
 * and 12320 binding steps, and the order and states of schedule lists. Helpers find a view by its
 * text (await, row), tap it as a finger would (tap), wait for a dialog and advance the main
 * looper's clock (later); department, doctor and mine chain them into navigation. The home field
 * is shared: department sets it and mine works on it, so home must be set before mine.
 */
package com.zendatra.healthy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatra.healthy.AppHost;
import com.zendatra.healthy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Booking from the app's start through the backend stand-in, on a tall screen that shows whole lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class BookingTest extends AppHost {
    /**
     * Set by department or by the test itself; mine taps the mine tab on it, so it must be set
     * before mine is called.
     */
    private Activity home;

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Waits until the text shows under the root and returns its view. */
    static TextView await(View root, String text) {
        // The failure message lists every text under root, showing what was there instead.
        assertTrue("shows " + text + " in " + texts(root), waitFor(() -> having(root, text) != null));
        return having(root, text);
    }

    /** Taps the view as a finger would: the nearest view with a click listener, or its list row. */
    static void tap(View view) {
        // Climbs from the view through its ancestors. A click listener met on the way wins; a view
        // with no listener whose parent is a list or grid gets an item click at its position
        // instead. A label inside a list row without listeners thus climbs to the row and clicks
        // that row's item. Reaching the top with neither fails.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("nothing to tap at " + view);
    }

    /** The list row (the child of a list or grid) that holds the text. */
    static View row(View root, String text) {
        // Climbs to the nearest ancestor that is a direct child of an AdapterView; for a text in a
        // grid cell inside a list row, that is the grid cell, not the list row.
        for (View v = await(root, text); v != null; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                return v;
            }
        }
        throw new AssertionError("no row holds " + text);
    }

    static Dialog dialog(String text) {
        assertTrue("dialog shows " + text, waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && having(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null));
        // The latest dialog is the one the wait matched, as long as no other opens in between.
        return ShadowDialog.getLatestDialog();
    }

    /** Lets the app's delayed work (toasts closing, reloads) run. */
    static void later(int seconds) {
        // Advances the main looper's clock, running the tasks that fall due within those seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void signIn() {
        // Uid 10001 with the same phone and password hash as AccountFlowTest's PHONE and
        // MD5_123456.
        signIn("10001", "13812345678", "e14fcd72fc01736928c70c08a0328de5");
    }

    /** Home → 预约挂号 → hospital → department: the department's doctor list. */
    Activity department(String hospital, String department) throws Exception {
        // Launches afresh and keeps the home screen in the field for mine.
        home = launch();
        home.findViewById(R.id.yuyueguahao).performClick();
        Activity hospitals = open(home);
        tap(await(root(hospitals), hospital));
        Activity departments = open(hospitals);
        tap(await(root(departments), department));
        return open(departments);
    }

    /** ... → the doctor's schedules. */
    Activity doctor(String hospital, String department, String doctor) throws Exception {
        Activity doctors = department(hospital, department);
        tap(await(root(doctors), doctor));
        return open(doctors);
    }

    /** The mine tab's row, opened. */
    Activity mine(String rowText) throws Exception {
        home.findViewById(R.id.navigation_mine).performClick();
        tap(await(root(home), rowText));
        return open(home);
    }

    @Test
    public void bookAnExpertSlotSeeItInMyAppointmentsAndCancelIt() throws Exception {
        signIn();
        Activity schedules = doctor("市第一人民医院", "心血管内科", "陈志明");
        assertTrue(schedules instanceof DoctorSchedulesActivity);
        // 上午 tomorrow is bookable; the delegation-only slot leaves the list for the delegation footer.
        View slot = row(root(schedules), "上午");
        // The row's action label reads 预约 for a bookable slot.
        assertEquals("预约", ((TextView) slot.findViewById(R.id.txt_yuyue)).getText().toString());
        await(root(schedules), "委托预约");
        // The booking starts from the row's yuyue_lay view, which tap clicks directly when it has
        // a listener.
        tap(slot.findViewById(R.id.yuyue_lay));
        Activity confirm = open(schedules);
        assertEquals("陈志明", ((TextView) confirm.findViewById(R.id.tv_docName)).getText().toString());
        assertEquals("30 元", ((TextView) confirm.findViewById(R.id.tv_price)).getText().toString());
        confirm.findViewById(R.id.btn_commit).performClick();
        // canPay 1: the user picks paying at the hospital, which closes the choice.
        Dialog pay = dialog("到院支付");
        // btn_choice1 picks paying at the hospital; the payment choice must have closed by the
        // time the result dialog appears.
        pay.findViewById(R.id.btn_choice1).performClick();
        Dialog result = dialog("市第一人民医院");
        assertFalse(pay.isShowing());
        String verifyCode = ((TextView) result.findViewById(R.id.tx_visCode)).getText().toString();
        // The six-character visit code is checked again in the appointment row below.
        assertEquals(6, verifyCode.length());
        assertTrue(((TextView) result.findViewById(R.id.tx_visDate)).getText().toString().endsWith(" 09:30"));
        result.dismiss();

        // mine works on the home set by department above.
        Activity appointments = mine("我的预约");
        View booked = row(root(appointments), "心血管内科[陈志明]");
        assertTrue(texts(booked).contains(verifyCode));
        TextView action = (TextView) booked.findViewById(R.id.tx_again);
        assertEquals("取消预约", action.getText().toString());
        tap(action);
        // Cancelling asks first; btn_yes confirms and 取消成功 follows.
        dialog("取消订单").findViewById(R.id.btn_yes).performClick();
        dialog("取消成功");
        // Two seconds let the delayed work after cancelling run, such as the toast closing and the
        // list reloading.
        later(2);
        // The row is looked up again on each try, since a reload may rebuild the rows and leave
        // the earlier view stale.
        assertTrue(waitFor(() -> "再次预约".equals(((TextView) row(root(appointments), "心血管内科[陈志明]")
                .findViewById(R.id.tx_again)).getText().toString())));
    }

    @Test
    public void bookANormalSlotOfTheDepartmentAndPayNow() throws Exception {
        signIn();
        Activity doctors = department("市第一人民医院", "心血管内科");
        // Switches the doctor list to the department's normal slots.
        doctors.findViewById(R.id.choose_normal_list_lay).performClick();
        View slot = row(root(doctors), "下午");
        assertEquals("普通号", ((TextView) slot.findViewById(R.id.tx_registerType)).getText().toString());
        tap(slot.findViewById(R.id.yuyue_lay));
        Activity confirm = open(doctors);
        // A normal slot has no doctor, so the doctor-name row is hidden; its price is 8 元 against
        // 30 元 for the expert slot.
        assertEquals(View.GONE, confirm.findViewById(R.id.lay_docName).getVisibility());
        assertEquals("8 元", ((TextView) confirm.findViewById(R.id.tv_price)).getText().toString());
        confirm.findViewById(R.id.btn_commit).performClick();
        // canPay 1: the user pays now.
        dialog("立即支付").findViewById(R.id.btn_choice2).performClick();
        Dialog result = dialog("心血管内科");
        assertTrue(((TextView) result.findViewById(R.id.tx_visDate)).getText().toString().endsWith(" 14:30"));
        // Paying now starts a view intent from the confirm screen, whose data ends with the visit
        // number as ReserveCode.
        Intent pay = shadowOf(confirm).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        String code = ((TextView) result.findViewById(R.id.tx_visNumber)).getText().toString();
        assertTrue(pay.getDataString().endsWith("ReserveCode=" + code));
        result.dismiss();
        // No payment is made here: my appointments list it as booked and not paid (state 1, gray).
        View booked = row(root(mine("我的预约")), "心血管内科");
        assertEquals("取消预约", text(booked, R.id.tx_again));
        // getCreatedFromResId gives the drawable resource the badge image was built from.
        assertEquals(R.drawable.reservation_gray,
                shadowOf(((ImageView) booked.findViewById(R.id.reservation_img)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void visitCardMustHaveExactlyTenCharacters() throws Exception {
        signIn();
        Activity schedules = doctor("市妇幼保健院", "乳腺科", "冯洁");
        tap(row(root(schedules), "上午").findViewById(R.id.yuyue_lay));
        Dialog card = dialog("请输入就诊卡信息");
        ((EditText) card.findViewById(R.id.et_cardNum)).setText("123456789");
        ((EditText) card.findViewById(R.id.et_cardPassword)).setText("8888");
        // Nine characters are refused with a toast, eleven keep the dialog open too, and only ten
        // close it.
        card.findViewById(R.id.btn_card_confirm).performClick();
        assertEquals("请输入正确的就诊卡号", ShadowToast.getTextOfLatestToast());
        assertTrue(card.isShowing());
        ((EditText) card.findViewById(R.id.et_cardNum)).setText("12345678901");
        card.findViewById(R.id.btn_card_confirm).performClick();
        assertTrue(card.isShowing());
        ((EditText) card.findViewById(R.id.et_cardNum)).setText("1234567890");
        card.findViewById(R.id.btn_card_confirm).performClick();
        assertFalse(card.isShowing());
        Activity confirm = open(schedules);
        // The accepted number reaches the confirm screen as its CardNum extra.
        assertEquals("1234567890", confirm.getIntent().getStringExtra("CardNum"));
        // canPay 0: booked at once.
        confirm.findViewById(R.id.btn_commit).performClick();
        dialog("市妇幼保健院");
    }

    @Test
    public void rebookAPastNormalVisitWithACitizenCard() throws Exception {
        signIn();
        home = launch();
        Activity appointments = mine("我的预约");
        // Rebooking a past visit goes to the normal schedules rather than a doctor's.
        tap(row(root(appointments), "中医内科").findViewById(R.id.tx_again));
        Activity normal = open(appointments);
        assertTrue(normal instanceof NormalSchedulesActivity);
        tap(row(root(normal), "上午").findViewById(R.id.yuyue_lay));
        // hosFlag 2: the citizen card screen answers with the card number.
        ShadowActivity.IntentForResult asked = shadowOf(normal).getNextStartedActivityForResult();
        // The card screen is built with the requested intent and its result is fed back through
        // that request, so the schedules screen continues as after a real answer.
        Activity card = Robolectric.buildActivity(Person_card_Activity.class, asked.intent).setup().get();
        ((TextView) card.findViewById(R.id.et_per_cardnum)).setText("A12345678");
        card.findViewById(R.id.btn_finish).performClick();
        assertTrue(card.isFinishing());
        shadowOf(normal).receiveResult(asked.intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        Activity confirm = open(normal);
        assertEquals("A12345678", confirm.getIntent().getStringExtra("CardNum"));
        assertEquals("市中医院", ((TextView) confirm.findViewById(R.id.tv_hosName)).getText().toString());
        // canPay 2: paid at once, so the payment page opens over the result.
        confirm.findViewById(R.id.btn_commit).performClick();
        dialog("中医内科");
        // The payment page is the activity the confirm screen starts.
        assertEquals(Intent.ACTION_VIEW, shadowOf(confirm).getNextStartedActivity().getAction());
    }

    @Test
    public void userWithoutRealNameGivesItThenBinds12320() throws Exception {
        // Uid 10002, an account whose user stat starts at 0.
        signIn("10002", "15900001111", "c3a5d5e3db1f84500ea96e43e1d80fe1");
        Activity doctors = department("市儿童医院", "小儿呼吸科");
        doctors.findViewById(R.id.choose_normal_list_lay).performClick();
        tap(row(root(doctors), "上午").findViewById(R.id.yuyue_lay));
        Activity confirm = open(doctors);
        confirm.findViewById(R.id.btn_commit).performClick();
        dialog("到院支付").findViewById(R.id.btn_choice1).performClick();
        // UserStat 0: the real name and ID first.
        assertTrue(waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null));
        Activity realName = open(confirm);
        assertTrue(realName instanceof RegisterOtherInfoWhenAppoint);
        ((EditText) realName.findViewById(R.id.et_real_name)).setText("李小雨");
        ((EditText) realName.findViewById(R.id.et_identy_id)).setText("330102199207081625");
        realName.findViewById(R.id.btn_confirm).performClick();
        // UserStat 1: then the 12320 binding.
        assertTrue(waitFor(() -> shadowOf(realName).peekNextStartedActivity() != null));
        Activity bind = open(realName);
        assertTrue(bind instanceof Bind12320);
        // The ID number keeps its first six and last four characters; the eight between are
        // masked.
        assertEquals("330102********1625", ((TextView) bind.findViewById(R.id.tx_identy_id)).getText().toString());
        ((EditText) bind.findViewById(R.id.et_12320_pwd)).setText("pass12320");
        bind.findViewById(R.id.btn_confirm).performClick();
        dialog("市儿童医院 小儿呼吸科");
    }

    @Test
    public void delegateAFullDoctorAndCancelTheDelegation() throws Exception {
        signIn();
        home = launch();
        Activity search = mine("委托找医生");
        assertTrue(search instanceof DelegateReservationActivity);
        EditText name = (EditText) search.findViewById(R.id.et_search);
        name.setText("陈");
        // The search runs from the keyboard's search action on the field.
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View doctorRow = row(root(search), "陈志明");
        AdapterView<?> list = (AdapterView<?>) doctorRow.getParent();
        // The item click passes 0 as the id rather than the adapter's item id.
        list.performItemClick(doctorRow, list.getPositionForView(doctorRow), 0);
        Activity schedules = open(search);
        assertTrue(schedules.getIntent().getBooleanExtra("delegate_only", false));
        // Only the slot that takes delegations only is offered.
        assertEquals(null, having(root(schedules), "上午"));
        View slot = row(root(schedules), "下午");
        assertEquals("委托预约", ((TextView) slot.findViewById(R.id.txt_yuyue)).getText().toString());
        tap(slot.findViewById(R.id.yuyue_lay));
        // btn_choice2 accepts the delegation agreement.
        dialog("委托预约协议").findViewById(R.id.btn_choice2).performClick();
        assertTrue(waitFor(() -> "委托预约成功,请到我的委托查看".equals(ShadowToast.getTextOfLatestToast())));

        Activity delegations = mine("我的委托");
        View task = row(root(delegations), "心血管内科[陈志明]");
        assertTrue(texts(task).contains("委托处理中..."));
        assertTrue(texts(task).contains("￥30"));
        // The row's tx_again action cancels the delegation after a confirm dialog.
        tap(task.findViewById(R.id.tx_again));
        dialog("您确定要取消当前委托预约吗?").findViewById(R.id.btn_choice2).performClick();
        assertTrue(waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(waitFor(() -> having(root(delegations), "您取消了委托") != null));
        // After cancelling, the row's status and action change to 您取消了委托 and 再次委托.
        assertEquals("再次委托", ((TextView) row(root(delegations), "心血管内科[陈志明]")
                .findViewById(R.id.tx_again)).getText().toString());
    }

    @Test
    public void everySlotOfTheGridInAListRowShowsAndBooks() throws Exception {
        signIn();
        Activity schedules = doctor("市第一人民医院", "心血管内科", "林雅");
        GridView grid = (GridView) row(root(schedules), "明天").findViewById(R.id.gv_schedules);
        // Equal count and child count mean all six slots were laid out as views; each must also
        // have a height and end inside the grid, so none is clipped by the list row.
        assertEquals(6, grid.getCount());
        assertEquals(6, grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            assertTrue("slot " + i + " inside the grid", cell.getHeight() > 0 && cell.getBottom() <= grid.getHeight());
        }
        // 10:00-10:30 sits in the second row of four.
        View cell = grid.getChildAt(4);
        assertEquals("10:00-10:30", ((TextView) cell.findViewById(R.id.work_time)).getText().toString());
        tap(cell);
        Activity confirm = open(schedules);
        assertEquals("林雅", ((TextView) confirm.findViewById(R.id.tv_docName)).getText().toString());
        assertEquals("20 元", ((TextView) confirm.findViewById(R.id.tv_price)).getText().toString());
    }

    /** The list's rows, in order, as the text of the given view in each row that has it. */
    static List<String> column(ListView list, int id) {
        List<String> out = new ArrayList<>();
        // Rows lacking a TextView with that id are skipped, so the result can be shorter than the
        // row count; only laid-out rows are read.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /**
     * The id must name a TextView in that row, or the cast throws; a missing view throws
     * NullPointerException.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void slotGridGroupsByDateSortsByTimeAndShowsEachState() throws Exception {
        signIn();
        Activity schedules = doctor("市第一人民医院", "心血管内科", "林雅");
        LocalDate today = LocalDate.now();
        // The parent of the 明天 row is the list holding one row per date.
        ListView list = (ListView) row(root(schedules), "明天").getParent();
        // Dates run in ascending order, and the first two days are labelled 明天 and 后天.
        assertEquals(Arrays.asList(today.plusDays(1).toString(), today.plusDays(2).toString()), column(list, R.id.tv_workdate));
        assertEquals(Arrays.asList("明天", "后天"), column(list, R.id.tv_day_of_week));
        GridView grid = (GridView) row(root(schedules), "明天").findViewById(R.id.gv_schedules);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            String status = text(cell, R.id.work_status);
            // Each cell gives "time status"; a bookable slot shows its price as the status.
            cells.add(text(cell, R.id.work_time) + " " + status);
            // Only a bookable slot (state 0) takes a tap.
            assertEquals(status.endsWith(" 元"), cell.hasOnClickListeners());
        }
        // Cells are sorted by start time and every state shows its own label.
        assertEquals(Arrays.asList("08:00-08:30 20 元", "08:30-09:00 约满", "09:00-09:30 停诊", "09:30-10:00 20 元",
                "10:00-10:30 20 元", "14:00-14:30 已过期"), cells);

        // The slot that takes delegations only has left for the footer; its day is named by weekday.
        assertNull(having(root(schedules), today.plusDays(5).toString()));
        tap(await(root(schedules), "委托预约"));
        Activity delegateOnly = open(schedules);
        View day = row(root(delegateOnly), today.plusDays(5).toString());
        String[] weekdays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        // getValue numbers Monday 1 to Sunday 7, and % 7 turns Sunday into 0 to match the array
        // starting with 周日; a Wednesday gives 3, 周三.
        assertEquals(weekdays[today.plusDays(5).getDayOfWeek().getValue() % 7], text(day, R.id.tv_day_of_week));
        assertEquals("委托预约", text(day, R.id.tv_label));
    }

    @Test
    public void normalSchedulesSortByDateWithExpiredOnesLast() throws Exception {
        signIn();
        Activity doctors = department("市第一人民医院", "心血管内科");
        doctors.findViewById(R.id.choose_normal_list_lay).performClick();
        // The expired row is found first because it is sure to be in the list; its parent is the
        // list.
        ListView list = (ListView) row(root(doctors), "已过期").getParent();
        List<String> dates = column(list, R.id.tx_date);
        List<String> states = column(list, R.id.txt_yuyue);
        LocalDate today = LocalDate.now();
        // Bookable rows come first by date, then the full one, and the expired one last although
        // its date is the earliest. Prefixes are compared, since the shown date may carry more
        // text after it.
        String[][] expected = {{today.plusDays(1) + " 明天下午", "预约"}, {today.plusDays(2) + " 后天上午", "预约"},
                {today.plusDays(3).toString(), "约满"}, {today.plusDays(1) + " 明天上午", "已过期"}};
        // The size check makes sure no extra rows appear.
        assertEquals(expected.length, dates.size());
        for (int i = 0; i < expected.length; i++) {
            assertTrue(dates.get(i), dates.get(i).startsWith(expected[i][0]));
            assertEquals(expected[i][1], states.get(i));
        }
    }

    @Test
    public void myAppointmentsListPendingOnesFirstWithTheirStates() throws Exception {
        signIn();
        home = launch();
        Activity appointments = mine("我的预约");
        // Any row's parent gives the list.
        ListView list = (ListView) row(root(appointments), "小儿消化科[刘芳]").getParent();
        // The stand-in lists newest first; the pending one (state 2) is the oldest.
        assertEquals(Arrays.asList("小儿消化科[刘芳]", "消化内科[赵国华]", "中医内科", "妇科"),
                column(list, R.id.dep_name_and_doc_name));
        // Only the pending booking offers cancelling; the past ones offer rebooking.
        assertEquals(Arrays.asList("取消预约", "再次预约", "再次预约", "再次预约"), column(list, R.id.tx_again));
        // no fetch time: the general pickup hint
        assertEquals(Collections.nCopies(4, "请到医院挂号机上取票，上午取票时间为9：30之前，下午取票时间为14：30之前"),
                column(list, R.id.tv_hint_get_number_time));
        List<Integer> badges = new ArrayList<>();
        // Rows without a badge are skipped, as column does for text.
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView badge = (ImageView) list.getChildAt(i).findViewById(R.id.img_reserve_status);
            if (badge != null) {
                badges.add(shadowOf(badge.getDrawable()).getCreatedFromResId());
            }
        }
        // Badges follow the states in list order: unfinished, cancelled, overtime, finished.
        assertEquals(Arrays.asList(R.drawable.reservation_unfinished, R.drawable.reservation_cancelled,
                R.drawable.reservation_overtime, R.drawable.reservation_finished), badges);
    }
}
