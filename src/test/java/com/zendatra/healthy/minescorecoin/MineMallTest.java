/*
 * Walks the mine tab's level, coin and gift mall screens as the first seed user, from the app's
 * launch through the backend. It also checks the rank, order status and address rules directly.
 * openFromMine signs in and waits for the coin balance before tapping a row, and openMall goes on
 * to the gift mall and waits for its list. Screens that must come back later are built through
 * follow as ActivityControllers, so a test can pause and stop them while a child screen is open
 * and restart them afterwards, as a return to them would. Rows are found by their visible text,
 * and pauseBetweenTaps spaces out taps that a one-second guard would otherwise ignore.
 */
package com.zendatra.healthy.minescorecoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.AppHost;
import com.zendatra.healthy.R;
import com.zendatra.healthy.minescorecoin.utils.GiftOrderStatus;
import com.zendatra.healthy.ui.WebBrowser;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mine tab's level, coin, gift mall, address and order screens, from the app's start through the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MineMallTest extends AppHost {

    /** Signs in the first seed user, launches the app and taps the mine tab's row; answers the screen it starts. */
    private static <T extends Activity> T openFromMine(int row, Class<T> cls) throws Exception {
        signIn("10001", "13812345678", "e14fcd72fc01736928c70c08a0328de5");
        Activity home = launch();
        home.findViewById(R.id.navigation_mine).performClick();
        // Waiting for a balance of 40 makes sure the start's daily sign-in bonus has landed before
        // any screen reads scores or coins.
        assertTrue(waitFor(() -> texts(home).contains("健康币: 40")));
        home.findViewById(row).performClick();
        return open(home, cls);
    }

    /** 我的健康币 -> 礼品商城, its gift list loaded. */
    private static ActivityController<GiftMallActivity> openMall() throws Exception {
        MineCoinActivity coin = openFromMine(R.id.lay_mine_coin, MineCoinActivity.class);
        coin.findViewById(R.id.lay_gift_market).performClick();
        ActivityController<GiftMallActivity> mall = follow(coin, GiftMallActivity.class);
        // 保温杯 is the 30-coin gift. Its row showing means the shop fragment's list has loaded.
        assertTrue(waitFor(() -> row(shop(mall.get()).plv_gift_list, "保温杯") != null));
        return mall;
    }

    /** Builds the activity the given one started last, which must be of the class, as a controller to pause and resume. */
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        // getNextStartedActivity consumes the recorded intent, so each started screen can be
        // followed only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume. Returning the controller lets the test drive later
        // lifecycle steps.
        return Robolectric.buildActivity(cls, next).setup();
    }

    private static <T extends Fragment> T fragment(GiftMallActivity mall, Class<T> cls) {
        for (Fragment f : mall.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError(cls.getName());
    }

    private static GiftShopFragment shop(GiftMallActivity mall) {
        return fragment(mall, GiftShopFragment.class);
    }

    /** The shown row of the pull-to-refresh list that holds the text, or null. */
    private static View row(PullToRefreshListView list, String text) {
        // Only laid-out children are searched. A row matches when any of its texts contains the
        // given text, so part of an address is enough to find it.
        ListView rows = list.getRefreshableView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).stream().anyMatch(t -> t.contains(text))) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String latestDialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Empty when no dialog is showing; otherwise all the dialog's texts joined with "|", so a
        // single contains check covers the whole dialog.
        return d == null || !d.isShowing() ? "" : String.join("|", texts(d.getWindow().getDecorView()));
    }

    /** The text of the shown warning (BaseActivity.showWarnDialog). */
    private static String warning() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : ((TextView) d.findViewById(R.id.tv_verify_content)).getText().toString();
    }

    /** The buy buttons and the order actions ignore a second tap within a second (FastClick). */
    private static void pauseBetweenTaps() throws InterruptedException {
        // 1100 ms is just over the one-second window of the click guard.
        Thread.sleep(1100);
    }

    @Test
    public void myLevelShowsTheRankOfTheScoreOnceAndOpensTheRules() throws Exception {
        MineScoreActivity score = openFromMine(R.id.lay_mine_score, MineScoreActivity.class);
        // the start's daily sign made the seed's 120 points 130: level 2, 10 of its 180 points
        assertTrue(waitFor(() -> text(score, R.id.tv_cur_score).equals("当前成长值130点")));
        // Level 2 runs from 120 to 299, as the band test shows, which gives this rank name and 300
        // - 130 = 170 points to go.
        assertEquals("当前等级: 健康助理", text(score, R.id.tv_cur_rank));
        assertEquals("升级还需170点", text(score, R.id.tv_upgrade_remain));
        assertEquals(2, ((ViewGroup) score.findViewById(R.id.mine_rank_stars_lay)).getChildCount());
        // Progress is 10 of the band's 180 points, about 5.6 percent, shown as 5.
        assertEquals(5, ((ProgressBar) score.findViewById(R.id.progress_mine_rank)).getProgress());

        // a second answer shows the same line, not the line twice
        score.mRankHelper.queryScoreAndCoin("10001", "e14fcd72fc01736928c70c08a0328de5");
        waitFor(() -> false);
        assertEquals("当前等级: 健康助理", text(score, R.id.tv_cur_rank));
        assertEquals(2, ((ViewGroup) score.findViewById(R.id.mine_rank_stars_lay)).getChildCount());

        score.findViewById(R.id.lay_rank_intro).performClick();
        // The rules entry opens in WebBrowser with a URL asking for the grade type.
        Intent rules = shadowOf(score).getNextStartedActivity();
        assertEquals(WebBrowser.class.getName(), rules.getComponent().getClassName());
        assertEquals("http://points.example/jj?type=grade", rules.getStringExtra("URL"));
    }

    @Test
    public void myCoinsShowTheBalanceAndOpenTheGiftMall() throws Exception {
        // mCoin stays null until the balance arrives, which is why the wait below checks it for
        // null first.
        MineCoinActivity coin = openFromMine(R.id.lay_mine_coin, MineCoinActivity.class);
        // the seed's 35 coins and the start's daily sign of 5
        assertTrue(waitFor(() -> coin.mCoin != null && coin.mCoin.getCoin() == 40));
        coin.findViewById(R.id.lay_gift_market).performClick();
        GiftMallActivity mall = open(coin, GiftMallActivity.class);
        assertTrue(waitFor(() -> texts(mall).contains("电子血压计")));
        assertTrue(texts(mall).contains("礼品商城"));
    }

    @Test
    public void aGiftIsBoughtWithEnoughCoinsAndRefusedWithTooFew() throws Exception {
        ActivityController<GiftMallActivity> mallCtl = openMall();
        GiftMallActivity mall = mallCtl.get();
        GiftShopFragment shop = shop(mall);
        Button soldOut = (Button) row(shop.plv_gift_list, "体温计").findViewById(R.id.btn_buy_gift);
        // The sold-out gift's buy button gets no click listener and grey text.
        assertFalse(soldOut.hasOnClickListeners());
        assertEquals(Color.parseColor("#666666"), soldOut.getCurrentTextColor());

        // 300 coins, the user has 40
        row(shop.plv_gift_list, "电子血压计").findViewById(R.id.btn_buy_gift).performClick();
        // Pausing and stopping the mall mirrors it going into the background while the address
        // screen is open, so the later restart is a real return.
        mallCtl.pause().stop();
        MyAddressActivity address = open(mall, MyAddressActivity.class);
        assertTrue(waitFor(() -> row(address.plv_address, "江苏省南京市鼓楼区中山北路100号") != null));
        address.findViewById(R.id.btn_yes).performClick();
        // Confirming before choosing an address only shows a warning.
        assertEquals("请选择收货地址", warning());
        row(address.plv_address, "中山北路100号").performClick();
        address.findViewById(R.id.btn_yes).performClick();
        // The server's too-few-coins refusal appears as a toast of its code and message, and no
        // success screen starts.
        assertTrue(waitFor(() -> "60004 健康币不足".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(address).getNextStartedActivity());
        // Closing the address screen leads back to the mall, which the restart below resumes.
        address.finish();

        // 30 coins
        mallCtl.restart().start().resume();
        assertTrue(waitFor(() -> row(shop.plv_gift_list, "保温杯") != null));
        // Waits out the guard window left by the earlier buy tap.
        pauseBetweenTaps();
        row(shop.plv_gift_list, "保温杯").findViewById(R.id.btn_buy_gift).performClick();
        mallCtl.pause().stop();
        MyAddressActivity address2 = open(mall, MyAddressActivity.class);
        // The buy button passes the gift's id to the address screen; 保温杯 is gift 1.
        assertEquals("1", address2.getIntent().getStringExtra("gift_id"));
        assertTrue(waitFor(() -> row(address2.plv_address, "中山北路100号") != null));
        row(address2.plv_address, "中山北路100号").performClick();
        address2.findViewById(R.id.btn_yes).performClick();
        // A successful order finishes the address screen and opens the success screen.
        assertTrue(waitFor(() -> address2.isFinishing()));
        BuySucceededActivity done = open(address2, BuySucceededActivity.class);
        done.findViewById(R.id.btn_enter_order).performClick();
        assertTrue(done.isFinishing());

        // back in the mall on 我的兑换, with the new order
        mallCtl.restart().start().resume();
        // The mall comes back on its second page, index 1, which is the exchanges tab, with the
        // title switched to match.
        assertEquals(1, ((ViewPager) mall.findViewById(R.id.gift_shop_pager)).getCurrentItem());
        assertEquals("我的兑换", text(mall, R.id.tx_top_title));
        MyExchangeFragment exchanges = fragment(mall, MyExchangeFragment.class);
        assertTrue(waitFor(() -> row(exchanges.plv_gift_list, "保温杯") != null));
        // A new order is in state 0, whose text is the first one GiftOrderStatus gives.
        assertTrue(texts(row(exchanges.plv_gift_list, "保温杯")).contains("进行中"));
        // 40 - 30 coins left: the 20-coin gift is refused now
        mall.findViewById(R.id.label_gift_mall_ll).performClick();
        pauseBetweenTaps();
        row(shop.plv_gift_list, "家庭药箱").findViewById(R.id.btn_buy_gift).performClick();
        MyAddressActivity address3 = open(mall, MyAddressActivity.class);
        assertTrue(waitFor(() -> row(address3.plv_address, "中山北路100号") != null));
        row(address3.plv_address, "中山北路100号").performClick();
        // Reset so the toast from the first refusal cannot satisfy the wait below.
        ShadowToast.reset();
        address3.findViewById(R.id.btn_yes).performClick();
        assertTrue(waitFor(() -> "60004 健康币不足".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void anAddressIsAddedEditedAndDeleted() throws Exception {
        ActivityController<GiftMallActivity> mallCtl = openMall();
        GiftMallActivity mall = mallCtl.get();
        row(shop(mall).plv_gift_list, "保温杯").findViewById(R.id.btn_buy_gift).performClick();
        mallCtl.pause().stop();
        ActivityController<MyAddressActivity> addressCtl = follow(mall, MyAddressActivity.class);
        MyAddressActivity address = addressCtl.get();
        assertTrue(waitFor(() -> row(address.plv_address, "添加地址") != null));
        // The add-address entry is a row of the same list, and its lay_item carries the click.
        row(address.plv_address, "添加地址").findViewById(R.id.lay_item).performClick();
        addressCtl.pause().stop();
        AddOrEditAddressActivity add = open(address, AddOrEditAddressActivity.class);
        assertEquals("添加地址", text(add, R.id.tx_top_title));
        ((EditText) add.findViewById(R.id.et_name)).setText("李华");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13900001111");
        add.findViewById(R.id.lay_choose_area).performClick();
        Dialog areas = ShadowDialog.getLatestDialog();
        ((WheelView) areas.findViewById(R.id.wv_province)).setCurrentItem(2);
        ((WheelView) areas.findViewById(R.id.wv_city)).setCurrentItem(1);
        ((WheelView) areas.findViewById(R.id.wv_zone)).setCurrentItem(2);
        // The wheel indices above pick province, city and zone. Confirming writes the three names,
        // separated by spaces, into the area field.
        areas.findViewById(R.id.btn_yes).performClick();
        assertEquals("江苏省 苏州市 吴中区", text(add, R.id.tv_choose_area));
        ((EditText) add.findViewById(R.id.et_detail_address)).setText("石湖西路8号");
        ((EditText) add.findViewById(R.id.et_postalcode)).setText("215000");
        add.findViewById(R.id.btn_save_address).performClick();
        assertTrue(waitFor(() -> add.isFinishing()));

        addressCtl.restart().start().resume();
        // In the list the area and the detail are joined without spaces.
        assertTrue(waitFor(() -> row(address.plv_address, "江苏省苏州市吴中区石湖西路8号") != null));
        assertTrue(texts(row(address.plv_address, "石湖西路8号")).contains("李华"));

        address.findViewById(R.id.back_home_lay).performClick();
        // back_home_lay switches the list into editing, and the top-right text becomes 完成 (done).
        assertEquals("完成", text(address, R.id.tv_right_text));
        // Waits out the click guard before the edit tap.
        pauseBetweenTaps();
        row(address.plv_address, "石湖西路8号").findViewById(R.id.lay_edit).performClick();
        addressCtl.pause().stop();
        AddOrEditAddressActivity edit = open(address, AddOrEditAddressActivity.class);
        // The same screen reopens titled for editing and prefilled with the saved name and area.
        assertEquals("编辑地址", text(edit, R.id.tx_top_title));
        assertEquals("李华", text(edit, R.id.et_name));
        assertEquals("江苏省 苏州市 吴中区", text(edit, R.id.tv_choose_area));
        ((EditText) edit.findViewById(R.id.et_phone)).setText("13900002222");
        edit.findViewById(R.id.btn_save_address).performClick();
        assertTrue(waitFor(() -> edit.isFinishing()));

        addressCtl.restart().start().resume();
        assertTrue(waitFor(() -> row(address.plv_address, "13900002222") != null));
        // The old phone number is gone, so the edit replaced the address rather than adding a
        // second one.
        assertNull(row(address.plv_address, "13900001111"));

        row(address.plv_address, "石湖西路8号").findViewById(R.id.lay_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Deleting asks for confirmation first. Only the new address goes; the seed address stays.
        assertTrue(latestDialogText().contains("确认删除收货地址?"));
        confirm.findViewById(R.id.btn_choice2).performClick();
        assertTrue(waitFor(() -> row(address.plv_address, "石湖西路8号") == null));
        assertTrue(row(address.plv_address, "中山北路100号") != null);
    }

    @Test
    public void myExchangesOpenAFinishedOrderToBuyAgainOrDelete() throws Exception {
        ActivityController<GiftMallActivity> mallCtl = openMall();
        GiftMallActivity mall = mallCtl.get();
        mall.findViewById(R.id.label_exchange_center_ll).performClick();
        MyExchangeFragment exchanges = fragment(mall, MyExchangeFragment.class);
        assertTrue(waitFor(() -> row(exchanges.plv_gift_list, "家庭药箱") != null));
        // The seed holds a finished order for 家庭药箱, which is state 4.
        assertTrue(texts(row(exchanges.plv_gift_list, "家庭药箱")).contains("交易完成"));
        row(exchanges.plv_gift_list, "家庭药箱").findViewById(R.id.lay_item).performClick();
        mallCtl.pause().stop();
        GiftOrderDetailsActivity detail = open(mall, GiftOrderDetailsActivity.class);
        // show_content_rl turning visible marks the order details as loaded.
        assertTrue(waitFor(() -> detail.findViewById(R.id.show_content_rl).getVisibility() == View.VISIBLE));
        assertEquals("交易完成", text(detail, R.id.order_status));
        assertEquals("健康币：20", text(detail, R.id.gift_price));
        assertEquals("2024-05-12 14:00:00", text(detail, R.id.out_time));

        detail.findViewById(R.id.again_exchange).performClick();
        Intent again = shadowOf(detail).getNextStartedActivity();
        assertEquals(MyAddressActivity.class.getName(), again.getComponent().getClassName());
        // Buying again opens the address screen for the same gift, id 4.
        assertEquals("4", again.getStringExtra("gift_id"));

        // Waits out the click guard between the two order actions.
        pauseBetweenTaps();
        detail.findViewById(R.id.del_order).performClick();
        assertTrue(latestDialogText().contains("确认删除此订单吗?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice2).performClick();
        // A confirmed deletion closes the detail with a success toast, and the reloaded exchange
        // list no longer has the order.
        assertTrue(waitFor(() -> detail.isFinishing()));
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());

        mallCtl.restart().start().resume();
        assertTrue(waitFor(() -> row(exchanges.plv_gift_list, "家庭药箱") == null));
    }

    @Test
    public void rankBandsStartAtTheirLowerBounds() {
        // Built with null; this test uses getRank and getLevelMinScore without any screen.
        MineRankHelper helper = new MineRankHelper(null);
        // Pairs of score and expected level taken at each band's edges. Levels 2 to 6 start at
        // 120, 300, 1000, 5000 and 30000, and level 1 covers everything below 120, negatives
        // included.
        int[][] bands = { { -5, 1 }, { 0, 1 }, { 119, 1 }, { 120, 2 }, { 299, 2 }, { 300, 3 }, { 999, 3 },
                { 1000, 4 }, { 4999, 4 }, { 5000, 5 }, { 29999, 5 }, { 30000, 6 }, { 1000000, 6 } };
        for (int[] b : bands) {
            MineRank rank = helper.getRank(b[0]);
            assertEquals("score " + b[0], b[1], rank.getLevel());
            // The rank keeps the raw score, even a negative one.
            assertEquals(b[0], rank.getScore());
            // Math.max keeps a negative score comparable, because level 1's minimum must not
            // exceed 0.
            assertTrue(helper.getLevelMinScore(rank.getLevel()) <= Math.max(0, b[0]));
            if (rank.getLevel() < 6) {
                assertTrue(b[0] < helper.getLevelMinScore(rank.getLevel() + 1));
            }
        }
        String[] labels = { "健康新手", "健康助理", "健康使者", "健康达人", "健康专家", "健康大师" };
        for (int level = 1; level <= 6; level++) {
            // Each level's label is checked at that level's own minimum score.
            assertEquals(labels[level - 1], helper.getRank(helper.getLevelMinScore(level)).getLabel());
        }
    }

    @Test
    public void orderStatesHaveTheirTextsAndColours() {
        String[] texts = { "进行中", "处理中", "交易失败", "已发货", "交易完成" };
        for (int state = 0; state < texts.length; state++) {
            assertEquals(texts[state], GiftOrderStatus.getStatusStr(state));
        }
        // States outside 0 to 4 give the unknown-status text.
        assertEquals("未知状态", GiftOrderStatus.getStatusStr(5));
        assertEquals("未知状态", GiftOrderStatus.getStatusStr(-1));
        // Pending and processing share a colour, as do shipped and completed. Failed and any
        // unknown state are red.
        assertEquals(GiftOrderStatus.getStatusTextColor(0), GiftOrderStatus.getStatusTextColor(1));
        assertEquals(GiftOrderStatus.getStatusTextColor(3), GiftOrderStatus.getStatusTextColor(4));
        assertEquals(Color.parseColor("#FF0000"), GiftOrderStatus.getStatusTextColor(2));
        assertEquals(Color.parseColor("#FF0000"), GiftOrderStatus.getStatusTextColor(9));
    }

    @Test
    public void anAddressNeedsANameElevenDigitsAnAreaADetailAndASixDigitZipcode() throws Exception {
        signIn("10001", "13812345678", "e14fcd72fc01736928c70c08a0328de5");
        // Built directly after sign-in. Each save below fails on the first unmet rule, checked in
        // the order name, phone, area, detail, zipcode.
        AddOrEditAddressActivity add = Robolectric.buildActivity(AddOrEditAddressActivity.class).setup().get();
        EditText name = add.findViewById(R.id.et_name);
        EditText phone = add.findViewById(R.id.et_phone);
        EditText detail = add.findViewById(R.id.et_detail_address);
        EditText zipcode = add.findViewById(R.id.et_postalcode);
        View save = add.findViewById(R.id.btn_save_address);

        // A name of only spaces counts as empty.
        name.setText("  ");
        save.performClick();
        assertEquals("请输入收件人的姓名", warning());
        name.setText("李华");
        phone.setText("1390000111");
        save.performClick();
        assertEquals("请输入正确的11位手机号码", warning());
        // A phone number of the wrong length is also cleared from its field.
        assertEquals("", phone.getText().toString());
        // spaces do not count
        phone.setText("139 0000 1111");
        save.performClick();
        assertEquals("请选择省、市、区", warning());
        // onDataChanged is the area picker's callback, so the area is set without opening the
        // wheels.
        add.onDataChanged("江苏省", "南京市", "玄武区");
        save.performClick();
        assertEquals("请输入详细收货地址", warning());
        detail.setText("珠江路1号");
        zipcode.setText("21000");
        save.performClick();
        assertEquals("请输入正确的6位邮政编码", warning());
        // A wrong zipcode is cleared the same way.
        assertEquals("", zipcode.getText().toString());
        // Spaces are dropped here too, which leaves six digits, so the save goes through and the
        // screen finishes.
        zipcode.setText("210 008");
        save.performClick();
        assertTrue(waitFor(() -> add.isFinishing()));
    }
}
