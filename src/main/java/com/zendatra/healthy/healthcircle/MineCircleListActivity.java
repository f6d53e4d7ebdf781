/*
 * Shows two swipeable pages in one screen, each a fragment, with two tappable tab headers above
 * them. Taps and swipes both go through setTab, which stores the chosen index, repaints the
 * headers through updateTagView and moves the pager only when it is on a different page. The order
 * of fragment_list fixes what each index means: 0 is the MineAttentionFragment page and 1 the
 * AttentionMineFragment page.
 */
package com.zendatra.healthy.healthcircle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.Colors;
import com.zendatra.healthy.base.BaseActivity;

import java.util.ArrayList;

/*
 * 我关注的和关注我的列表
 */
public class MineCircleListActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager vp_circle_topic;
	/**
	 * The pager adapter holds this same list object, so its order must match the indices used in
	 * onClick and updateTagView.
	 */
	private ArrayList<Fragment> fragment_list = new ArrayList<Fragment>();
	private AttentionMineFragment attentionMineFragment;
	private MineAttentionFragment mineAttentionFragment;
	private MyFragmentPagerAdapter adapter;
	private View lay_mine_attention, lay_attention_mine;
	private TextView tv_mine_attention, tv_attention_mine;
	private View v_mine_attention_bottom, v_attention_mine_bottom;
	/**
	 * Starts at -1 so that the first setTab(0) passes the change check and paints the headers;
	 * after that it holds 0 or 1.
	 */
	private int tab = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mind_circle);
		setTitleName("我的圈子");
		findview();
	}
	
	/**
	 * Must run after setContentView, since every lookup here reads the inflated layout.
	 */
	private void findview() {
		v_mine_attention_bottom = findViewById(R.id.v_mine_attention_bottom);
		v_attention_mine_bottom = findViewById(R.id.v_attention_mine_bottom);
		
		tv_mine_attention = (TextView) findViewById(R.id.tv_mine_attention);
		tv_attention_mine = (TextView) findViewById(R.id.tv_attention_mine);
		
		lay_mine_attention = findViewById(R.id.lay_mine_attention);
		lay_attention_mine = findViewById(R.id.lay_attention_mine);
		lay_mine_attention.setOnClickListener(this);
		lay_attention_mine.setOnClickListener(this);
		
		vp_circle_topic = (ViewPager) findViewById(R.id.vp_circle_topic);
		
		attentionMineFragment = new AttentionMineFragment();
		mineAttentionFragment = new MineAttentionFragment();
		
		fragment_list.add(mineAttentionFragment);
		fragment_list.add(attentionMineFragment);
		
		adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragment_list);
		vp_circle_topic.setAdapter(adapter);
		
		// Runs before the page listener is attached, so this first selection does not come back
		// through onPageSelected.
		setTab(0);
		vp_circle_topic.setCurrentItem(tab);
		vp_circle_topic.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageSelected(int arg0) {
				// On a swipe the pager is already on this page, so setTab only repaints the
				// headers.
				setTab(arg0);
				
			}
		});
	}
	
	private void setTab(int tab) {
		// Skipping an unchanged index ends the pager round trip. A tap on header 1 sets tab to 1
		// and moves the pager; the pager's listener then calls setTab(1) again, and that call does
		// nothing.
		if (this.tab != tab) {
			this.tab = tab;
			updateTagView();
			if (vp_circle_topic.getCurrentItem() != tab) {
				vp_circle_topic.setCurrentItem(tab);
			}
		}
	}
	
	/**
	 * Any index other than 0 or 1 leaves the headers as they were. The active header gets
	 * Colors.C_Main text and a visible bottom bar, and the other gets Colors.C_3 with its bar
	 * hidden.
	 */
	private void updateTagView() {
		if (tab == 0) {
			v_attention_mine_bottom.setVisibility(View.GONE);
			v_mine_attention_bottom.setVisibility(View.VISIBLE);
			tv_mine_attention.setTextColor(Colors.C_Main);
			tv_attention_mine.setTextColor(Colors.C_3);
		}else if(tab == 1){
			v_attention_mine_bottom.setVisibility(View.VISIBLE);
			v_mine_attention_bottom.setVisibility(View.GONE);
			tv_mine_attention.setTextColor(Colors.C_3);
			tv_attention_mine.setTextColor(Colors.C_Main);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_mine_attention:
			setTab(0);
			break;
		case R.id.lay_attention_mine:
			setTab(1);
			break;			
		}
		
	}
	
	/**
	 * Serves pages straight from the list passed in, so the page count is that list's size, which
	 * is two here.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter{

		ArrayList<Fragment> fragment_list;		
		
		public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
			super(fm);
			fragment_list = list;
		}

		@Override
		public int getCount() {
			return fragment_list.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragment_list.get(position);
		}		
	}
	
}
