/*
 * Lists the user's appointments in a ViewPager whose pages are the ReservationView instances held
 * in mViews. Only one is built, with an empty string and the show_null intent flag. Swiping
 * between pages restyles two tab labels. Each onResume calls refresh on every page, so this runs
 * whenever the screen returns to the front.
 */
package com.zendatra.healthy.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.ui.widget.ReservationView;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 我的预约
 */
public class MyAppointmentsActivity extends BaseActivity {

	private TextView tx_all, tx_uncomplete, tx_title;// tab
	private ViewPager mTabPager;// tab页
	private List<ReservationView> mViews = new ArrayList<ReservationView>();
	private boolean show_null = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initView because the value is passed into the ReservationView constructor.
		show_null = getIntent().getBooleanExtra("show_null", false);
		setContentView(R.layout.activity_mine_reservationlist);
		initView();
		setListener();
	}

	private void initView() {
		tx_all = (TextView) findViewById(R.id.tx_tab_rgiht);
		tx_uncomplete = (TextView) findViewById(R.id.tx_tab_left);
		mTabPager = (ViewPager) findViewById(R.id.tabpager);
		tx_title = (TextView) findViewById(R.id.tx_top_title);
		tx_title.setText("我的预约");
		mViews.add(new ReservationView(MyAppointmentsActivity.this, "",
				show_null));
	}

	private void setListener() {
		mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());
		final PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return mViews.size();
			}

			// The ViewPager adds and removes the same cached view objects; mViews keeps them alive
			// while they are off screen.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(mViews.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(mViews.get(position));
				return mViews.get(position);
			}
		};
		mTabPager.setAdapter(mPagerAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate, so the first display already gets a refresh.
		for (ReservationView v : mViews) {
			v.refresh();
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Page 0 highlights tx_uncomplete (R.id.tx_tab_left) and page 1 highlights tx_all.
			// Each case sets the selected label white on shape_tab_selected and the other label in
			// public_main_color on a transparent background.
			switch (arg0) {

			case 0:
				tx_uncomplete.setTextColor(getResources().getColor(
						R.color.white));
				tx_uncomplete
						.setBackgroundResource(R.drawable.shape_tab_selected);
				tx_all.setTextColor(getResources().getColor(
						R.color.public_main_color));
				tx_all.setBackgroundResource(R.color.transparent);
				break;
			case 1:
				tx_all.setTextColor(getResources().getColor(R.color.white));
				tx_all.setBackgroundResource(R.drawable.shape_tab_selected);
				tx_uncomplete
						.setTextColor(getResources().getColor(R.color.public_main_color));
				tx_uncomplete.setBackgroundResource(R.color.transparent);
				break;
			}
		}
	}

}
