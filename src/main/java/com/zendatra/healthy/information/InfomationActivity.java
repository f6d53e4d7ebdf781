/*
 * Hosts the health information list as four pager pages under a row of tab labels, plus a fifth
 * label that opens a bundled HTML topic page in WebBrowser instead of a page. Tapping a label
 * moves the pager and then recolours the labels through setLabelStatus, and selecting a page
 * recolours them again in onPageSelected. Both paths leave the chosen tab label green and the
 * other tab labels in the menu background colour. Each page is an InfomationFragment built with
 * its position plus one.
 */
package com.zendatra.healthy.information;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.information.fragment.InfomationFragment;
import com.zendatra.healthy.ui.WebBrowser;
import com.zendatra.healthy.ui.widget.NoScrollViewPager;

/**
 * 健康资讯--列表
 */
public class InfomationActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout iv_top_left_layout; /* 左方图片控件 */
	private TextView tx_top_title; /* 中间标题 */

	private LinearLayout label_hot_ll; /* 热点资讯 */
	private LinearLayout label_life_ll; /* 健康生活 */
	private LinearLayout label_IndustryNews_ll; /* 行业要闻 */
	private LinearLayout label_hospitals_ll;    /*医院攻略*/
	private LinearLayout label_special_ll;      /*专题*/
	private NoScrollViewPager mPager;
	private MyPagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_information);
		findView();
		mAdapter = new MyPagerAdapter(getSupportFragmentManager());
		mPager = (NoScrollViewPager) findViewById(R.id.mypagers_pager);
		mPager.setNoScroll(true);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Each case paints its own page's label green and the other three in top_menu_bg;
				// the special label is never recoloured here.
				switch (position) {
				case 0: /* 热点资讯 */
					label_hot_ll.setBackgroundResource(R.color.green);
					label_life_ll.setBackgroundResource(R.color.top_menu_bg);
					label_IndustryNews_ll.setBackgroundResource(R.color.top_menu_bg);
					label_hospitals_ll.setBackgroundResource(R.color.top_menu_bg);
					break;
				case 1: /* 健康生活 */
					label_hot_ll.setBackgroundResource(R.color.top_menu_bg);
					label_life_ll.setBackgroundResource(R.color.green);
					label_IndustryNews_ll.setBackgroundResource(R.color.top_menu_bg);
					label_hospitals_ll.setBackgroundResource(R.color.top_menu_bg);
					break;
				case 2: /* 行业要闻 */
					label_hot_ll.setBackgroundResource(R.color.top_menu_bg);
					label_life_ll.setBackgroundResource(R.color.top_menu_bg);
					label_IndustryNews_ll.setBackgroundResource(R.color.green);
					label_hospitals_ll.setBackgroundResource(R.color.top_menu_bg);
					break;
				case 3: /* 医院攻略 */
					label_hot_ll.setBackgroundResource(R.color.top_menu_bg);
					label_life_ll.setBackgroundResource(R.color.top_menu_bg);
					label_IndustryNews_ll.setBackgroundResource(R.color.top_menu_bg);
					label_hospitals_ll.setBackgroundResource(R.color.green);
					break;
				// Any position outside 0 to 3 leaves the label colours as they are.
				default:
					break;
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			} 
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/** 找到控件 */
	private void findView() { 
		iv_top_left_layout = (LinearLayout) findViewById(R.id.iv_top_left_layout); 
		iv_top_left_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});

		tx_top_title = (TextView) findViewById(R.id.tx_top_title);
		tx_top_title.setText("健康资讯"); 

		label_hot_ll = (LinearLayout) findViewById(R.id.label_hot_ll);
		label_life_ll = (LinearLayout) findViewById(R.id.label_life_ll);
		label_IndustryNews_ll = (LinearLayout) findViewById(R.id.label_IndustryNews_ll);
		label_hospitals_ll = (LinearLayout) findViewById(R.id.label_hospitals_ll); 
		// The special label shares this activity's click handler but is handled apart from the
		// four tabs in onClick.
		label_special_ll = (LinearLayout) findViewById(R.id.label_special_ll);

		label_hot_ll.setOnClickListener(this);
		label_life_ll.setOnClickListener(this);
		label_IndustryNews_ll.setOnClickListener(this); 
		label_hospitals_ll.setOnClickListener(this); 
		label_special_ll.setOnClickListener(this); 
	}

	@Override
	public void onClick(View v) {
		// Each tab label maps to a pager position, and setLabelStatus then highlights the tapped
		// label.
		switch (v.getId()) {
		case R.id.label_hot_ll:
			mPager.setCurrentItem(0);
			break;
		case R.id.label_life_ll:
			mPager.setCurrentItem(1);
			break; 
		case R.id.label_IndustryNews_ll:
			mPager.setCurrentItem(2);
			break;
		case R.id.label_hospitals_ll:
			mPager.setCurrentItem(4);
			break; 
		case R.id.label_special_ll:
			final Intent intent = new Intent(getActivity(), WebBrowser.class);
			// The asset page is handed to WebBrowser through the "URL" extra, and the return skips
			// setLabelStatus so the current tab stays highlighted.
			intent.putExtra("URL", "file:///android_asset/specia_topic/index.html");
			startActivity(intent);
			return;
		default:
			break;
		}
		setLabelStatus(v);
	} 
	
	class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The array length alone sets the page count to four.
		 */
		private final String[] TITLES = new String[]{"热点资讯","健康生活","行业要闻","医院攻略"};
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			// Positions 0 to 3 become fragments 1 to 4, so the second page is built as
			// InfomationFragment(2); FragmentPagerAdapter calls getItem only when it holds no
			// fragment for that position yet.
			InfomationFragment fragment = new InfomationFragment(position + 1);
			return fragment;
		}
		@Override
		public int getCount() {
			return TITLES.length;
		}
	}

	/**
	 * All four tab labels are reset before the tapped one turns green, so tapping label_life_ll
	 * leaves it green and the other three in top_menu_bg.
	 */
	private void setLabelStatus(View v) {
		label_hot_ll.setBackgroundResource(R.color.top_menu_bg);
		label_life_ll.setBackgroundResource(R.color.top_menu_bg);
		label_IndustryNews_ll.setBackgroundResource(R.color.top_menu_bg);
		label_hospitals_ll.setBackgroundResource(R.color.top_menu_bg);
		v.setBackgroundResource(R.color.green);
	}
}
