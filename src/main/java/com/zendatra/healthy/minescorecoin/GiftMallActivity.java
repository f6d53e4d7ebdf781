/*
 * Gift mall screen with two pages in a ViewPager: the gift shop at index 0 and the user's
 * exchanges at index 1. Tapping a tab label, swiping or getting an event all end in setLabel,
 * which sets the title and highlights the active tab. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy, and in between a ChangeGiftMallTagEvent from another
 * screen selects the page by its index. The adapter serves pages from the fragments list by index.
 */
package com.zendatra.healthy.minescorecoin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.eventbus.event.ChangeGiftMallTagEvent;
import com.zendatra.healthy.log.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GiftMallActivity extends BaseActivity {
	private ViewPager gift_shop_pager;
	private List<Fragment> fragments;
	private LinearLayout label_gift_mall_ll, label_exchange_center_ll;
	private MyPagerAdapter myPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//注册EventBus
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_gift_mall);
		// On a fresh instance fragments is null, so a new list is made.
		if (fragments != null) {
			fragments.clear();
		} else {
			fragments = new ArrayList<Fragment>();
		}
		// The order sets the page indices used by setLabel and by the event values: 0 is the shop,
		// 1 is the exchanges.
		fragments.add(new GiftShopFragment());
		fragments.add(new MyExchangeFragment());
		initViews();
	}

	@Override
	protected void initViews() {
		label_gift_mall_ll = (LinearLayout) findViewById(R.id.label_gift_mall_ll);
		label_exchange_center_ll = (LinearLayout) findViewById(R.id.label_exchange_center_ll);
		gift_shop_pager = (ViewPager) findViewById(R.id.gift_shop_pager);
		label_gift_mall_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setLabel(0);
				gift_shop_pager.setCurrentItem(0);
			}
		});
		label_exchange_center_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setLabel(1);
				gift_shop_pager.setCurrentItem(1);
			}
		});
		myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		gift_shop_pager.setAdapter(myPagerAdapter);
		// The page listener is not set yet at this point, so setLabel(0) is called directly to
		// match the first page.
		gift_shop_pager.setCurrentItem(0);
		setLabel(0);
		// Setting the page in code, as the event handler does, also fires onPageSelected when the
		// page changes, so the labels stay in step.
		gift_shop_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				setLabel(arg0);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	private void setLabel(int lableIndex) {
		// Any index other than 0 is treated as the exchange tab.
		if (lableIndex == 0) {
			setTitleName("礼品商城");
			label_gift_mall_ll.setBackgroundResource(R.color.green);
			label_exchange_center_ll.setBackgroundResource(R.color.black);
		} else {
			setTitleName("我的兑换");
			label_gift_mall_ll.setBackgroundResource(R.color.black);
			label_exchange_center_ll.setBackgroundResource(R.color.green);

		}
	}

	// EventBus 在主线程回调，切换到事件指定的页
	public void onEventMainThread(ChangeGiftMallTagEvent event) {
		String msg = "onEventMainThread收到了消息：" + event.getMsg();
		Logger.e("onEventMainThread "+msg);
		try {
			// Any exception from the page switch is swallowed, so a bad event leaves the current
			// page in place.
			gift_shop_pager.setCurrentItem(event.getMsg());
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 解注册EventBus
		EventBus.getDefault().unregister(this);
	}

	/**
	 * An inner, non-static class, so it reads the activity's fragments list directly.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {
		private final String[] Label = { "礼品商城", "我的兑换" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			// The count comes from the two-entry Label array, not from the list, so the list must
			// hold at least two fragments.
			return Label.length;
		}
	}
}
