/*
 * Shows the user's posted topics and replied topics as two swipeable fragment pages under two
 * tappable headers. Header taps and page swipes both end in setTab. setTab records the index,
 * recolours the headers through updateTagView and moves the pager only when it shows another page.
 * Index 0 is ReleasedTopicFragment and index 1 is RepliedTopicFragment, fixed by the order in
 * fragment_list.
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
 * 我的话题的发布和回复列表
 */
public class MineTopicListActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager vp_circle_topic;
	/**
	 * Passed to the adapter as the same object; its order must match the indices used in onClick
	 * and updateTagView.
	 */
	private ArrayList<Fragment> fragment_list = new ArrayList<Fragment>();
	private ReleasedTopicFragment releasedTopicFragment;
	private RepliedTopicFragment repliedTopicFragment;
	private MyFragmentPagerAdapter adapter;
	private View lay_released_topic, lay_replied_topic;
	private TextView tv_released_topic, tv_replied_topic;
	private View v_topic_bottom, v_circle_bottom;
	/**
	 * The initial -1 differs from every real page, so the first setTab(0) is not skipped and the
	 * headers get painted.
	 */
	private int tab = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mind_topic);
		setTitleName("我的话题");
		findview();
	}
	
	/**
	 * Depends on setContentView having run, because each lookup reads the inflated layout.
	 */
	private void findview() {
		v_topic_bottom = findViewById(R.id.v_topic_bottom);
		v_circle_bottom = findViewById(R.id.v_circle_bottom);
		
		tv_released_topic = (TextView) findViewById(R.id.tv_released_topic);
		tv_replied_topic = (TextView) findViewById(R.id.tv_replied_topic);
		
		lay_released_topic = findViewById(R.id.lay_released_topic);
		lay_replied_topic = findViewById(R.id.lay_replied_topic);
		lay_released_topic.setOnClickListener(this);
		lay_replied_topic.setOnClickListener(this);
		
		vp_circle_topic = (ViewPager) findViewById(R.id.vp_circle_topic);
		
		releasedTopicFragment = new ReleasedTopicFragment();
		repliedTopicFragment = new RepliedTopicFragment();
		
		fragment_list.add(releasedTopicFragment);
		fragment_list.add(repliedTopicFragment);
		
		adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragment_list);
		vp_circle_topic.setAdapter(adapter);
		
		// The listener is not attached yet, so this selection does not trigger onPageSelected.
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
				// After a header tap the pager reports the index setTab just stored, so the nested
				// call returns without work.
				setTab(arg0);
				
			}
		});
	}
	
	private void setTab(int tab) {
		// The equality check breaks the loop between setCurrentItem and onPageSelected. For
		// example, tapping the replied header stores 1, moves the pager to 1, and the resulting
		// setTab(1) stops here.
		if (this.tab != tab) {
			this.tab = tab;
			updateTagView();
			if (vp_circle_topic.getCurrentItem() != tab) {
				vp_circle_topic.setCurrentItem(tab);
			}
		}
	}
	
	/**
	 * Indices 0 and 1 are the only ones handled. The selected header's text turns Colors.C_Main
	 * and its bottom bar shows, while the other header's text turns Colors.C_3 and its bar is
	 * hidden.
	 */
	private void updateTagView() {
		if (tab == 0) {
			v_circle_bottom.setVisibility(View.GONE);
			v_topic_bottom.setVisibility(View.VISIBLE);
			tv_released_topic.setTextColor(Colors.C_Main);
			tv_replied_topic.setTextColor(Colors.C_3);
		}else if(tab == 1){
			v_circle_bottom.setVisibility(View.VISIBLE);
			v_topic_bottom.setVisibility(View.GONE);
			tv_released_topic.setTextColor(Colors.C_3);
			tv_replied_topic.setTextColor(Colors.C_Main);
		}		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_released_topic:
			setTab(0);
			break;
		case R.id.lay_replied_topic:
			setTab(1);
			break;
		}
		
	}
	
	/**
	 * Page count and pages come directly from the list it was given, here two fragments.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter{

		ArrayList<Fragment> fragment_list;	
		public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
			super(fm);
			this.fragment_list = list;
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
