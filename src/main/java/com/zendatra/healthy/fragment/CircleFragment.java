/*
 * Two-tab health circle screen: a ViewPager holds a TopicFragment at position 0 and the
 * healthcircle CircleFragment at position 1, and the tab headers color and underline the active
 * page. Header clicks and page swipes both go through setTab. setTab ignores the tab already
 * shown, updates the headers and moves the pager only when it is elsewhere, so the two sources do
 * not call each other endlessly.
 */
package com.zendatra.healthy.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.Colors;
import com.zendatra.healthy.healthcircle.TopicFragment;

import java.util.ArrayList;

/***
 * 
 * @Description: 健康圈fragment
 * 
 */
public class CircleFragment extends BaseFragment implements View.OnClickListener {
    private View mView;
    private TextView tv_topic;
    private TextView tv_circle;
    private View v_topic_bottom;
    private View v_circle_bottom;

    private View lay_topic;
    private View lay_circle;

    /**
     * Starting at NONE ensures the first setTab(0) is not skipped and the headers get styled.
     */
    private static final int NONE = -1;
    private int tab = NONE;
    Fragment topic_fragment;
    Fragment circle_fragment;
    private ViewPager viewpager_circle_topic;

    ArrayList<Fragment> fragment_list = new ArrayList<Fragment>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater
                .inflate(R.layout.fragment_circle, container, false);
        // Runs each time the view is created, which builds new page fragments each time.
        findview();

        return mView;
    }

    private void setTab(int tab) {

        // When setCurrentItem fires onPageSelected, setTab is called again with the same value and
        // returns here.
        if (this.tab != tab) {
            this.tab = tab;
            updateTagView();
            // Skips moving the pager when a swipe has already put it on this page.
            if (viewpager_circle_topic.getCurrentItem() != tab) {
                viewpager_circle_topic.setCurrentItem(tab);
            }
        }

    }

    /**
     * 根据当前tab更新标签的颜色和下划线
     */
    private void updateTagView() {
        // Values other than 0 and 1 leave the headers unchanged.
        if (tab == 0) {
            v_circle_bottom.setVisibility(View.GONE);
            v_topic_bottom.setVisibility(View.VISIBLE);
            tv_topic.setTextColor(Colors.C_Main);
            tv_circle.setTextColor(Colors.C_3);
        } else if (tab == 1) {
            v_circle_bottom.setVisibility(View.VISIBLE);
            v_topic_bottom.setVisibility(View.GONE);
            tv_topic.setTextColor(Colors.C_3);
            tv_circle.setTextColor(Colors.C_Main);
        }

    }

    private void findview() {
        // The shared top bar's left button is hidden on this screen.
        mView.findViewById(R.id.iv_top_left_layout).setVisibility(View.GONE);
        v_topic_bottom = mView.findViewById(R.id.v_topic_bottom);
        v_circle_bottom = mView.findViewById(R.id.v_circle_bottom);

        tv_topic = (TextView) mView.findViewById(R.id.tv_topic);
        tv_circle = (TextView) mView.findViewById(R.id.tv_circle);

        lay_topic = mView.findViewById(R.id.lay_topic);
        lay_circle = mView.findViewById(R.id.lay_circle);

        lay_topic.setOnClickListener(this);
        lay_circle.setOnClickListener(this);

        viewpager_circle_topic = (ViewPager) mView
                .findViewById(R.id.viewpager_circle_topic);

        // The full name is needed because this class has the same simple name.
        circle_fragment = new com.zendatra.healthy.healthcircle.CircleFragment();
        topic_fragment = new TopicFragment();
        // The list is a field, so without clearing, a recreated view would add the pages again and
        // hold four entries.
        fragment_list.clear();
        fragment_list.add(topic_fragment);
        fragment_list.add(circle_fragment);
        // The child fragment manager ties the pages to this fragment's lifecycle.
        mAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(),
                fragment_list);
        viewpager_circle_topic.setAdapter(mAdapter);
        // With tab at NONE this styles the headers. The pager is already at 0, so no page change
        // is made, and the listener is not attached yet.
        setTab(0);
        viewpager_circle_topic.setCurrentItem(tab);
        // Attached after the first selection, so later swipes keep the headers in step.
        viewpager_circle_topic
                .setOnPageChangeListener(new MyOnPageChangeListener());

        TextView tx_top_title = (TextView) mView
                .findViewById(R.id.tx_top_title);
        tx_top_title.setText("健康圈");
    }

    FragmentPagerAdapter mAdapter;

    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * Same list object as the outer field, so changes to that list change the pages shown.
         */
        ArrayList<Fragment> fragment_list;

        public MyFragmentPagerAdapter(FragmentManager fm,
                                      ArrayList<Fragment> fragment_list) {
            super(fm);
            this.fragment_list = fragment_list;
        }

        @Override
        public int getCount() {
            return fragment_list.size();
        }

        @Override
        public Fragment getItem(int arg0) {
            // Position 0 is the topic page and position 1 the circle page.
            return fragment_list.get(arg0);
        }

    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int tag) {
            // Swipes reach the header update through the same guarded setTab.
            setTab(tag);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two header layouts are handled; other ids do nothing.
        switch (v.getId()) {

            case R.id.lay_topic:
                setTab(0);
                break;
            case R.id.lay_circle:
                setTab(1);
                break;
        }
    }

}
