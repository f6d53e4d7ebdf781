/*
 * Shows a collections screen with four tabs, each backed by one fragment that is created on first
 * use in the R.id.main_fl_content container. A tab tap sets currentIndex and calls onTabSelcted.
 * In one transaction, onTabSelcted hides every fragment created so far and adds or shows the
 * selected one, then recolours the four tab bars. The four fragment fields are shared state:
 * onSaveInstanceState stores the non-null ones under fixed keys and RestoreFragment reads them
 * back. A recreated activity therefore reuses the fragments the system restores instead of
 * stacking new ones.
 */
package com.zendatra.healthy.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.ui.fragment.CollectTopicFragment;
import com.zendatra.healthy.ui.fragment.CollectionInfoFragment;
import com.zendatra.healthy.ui.fragment.DocCollectionFragment;
import com.zendatra.healthy.ui.fragment.HosCollectionFragment;

public class MineCollectActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * c_hos_ll, c_doc_ll, c_Info_ll and c_topic_ll map to indexes 1 to 4, the numbering shared by
	 * onClick, onTabSelcted and updateNavigation.
	 */
	private LinearLayout c_hos_ll, c_doc_ll, c_Info_ll,c_topic_ll;
	/**
	 * 默认选中医院View对象
	 */
	private int currentIndex = 1;

	public FragmentManager fragmentManager;
	/*
	 * 【帖子、资讯、医院、医生】四个Fragment对象
	 */
	CollectTopicFragment collectTopicFragment;
	DocCollectionFragment docCollectionFragment;
	HosCollectionFragment hosCollectionFragment;
	private CollectionInfoFragment infoFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mind_collect);
		setTitleName("我的收藏");
		fragmentManager = getSupportFragmentManager();

		findview();
		setViewListener();
		//恢复销毁前保存的Fragment
		RestoreFragment(savedInstanceState);
		// Must run after RestoreFragment: with the fields restored, the current tab is shown again
		// instead of a second fragment being added over the one the fragment manager already
		// recreated.
		onTabSelcted(currentIndex);

	}

	private void findview() {
		c_hos_ll = (LinearLayout) findViewById(R.id.c_hos_ll);
		c_doc_ll = (LinearLayout) findViewById(R.id.c_doc_ll);
		c_Info_ll = (LinearLayout) findViewById(R.id.c_Info_ll);
		c_topic_ll=(LinearLayout) findViewById(R.id.c_topic_ll);
	}

	private void setViewListener() {
		c_hos_ll.setOnClickListener(this);
		c_doc_ll.setOnClickListener(this);
		c_Info_ll.setOnClickListener(this);
		c_topic_ll.setOnClickListener(this);
	}

	/**
	 * Tapping the tab already shown returns early, so no transaction runs; an unknown id falls to
	 * default and re-selects the unchanged index.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.c_hos_ll:
			if (currentIndex != 1) {
				currentIndex = 1;
			} else
				return;
			break;
		case R.id.c_doc_ll:
			if (currentIndex != 2) {
				currentIndex = 2;
			} else
				return;
			break;
		case R.id.c_Info_ll:
			if (currentIndex != 3) {
				currentIndex = 3;
			} else
				return;
			break;
		case R.id.c_topic_ll:
			if (currentIndex != 4) {
				currentIndex = 4;
			} else
				return;
			break;
		default:
			break;
		}
		onTabSelcted(currentIndex);

	}

	/**
	 * Example: the first tap on c_doc_ll while index 1 is shown hides HosCollectionFragment,
	 * creates and adds DocCollectionFragment, commits, then turns c_doc_ll green. An index outside
	 * 1 to 4 hides everything, shows nothing and leaves all bars grey.
	 */
	public void onTabSelcted(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Hiding first, in the same transaction as the add or show, leaves only the selected
		// fragment visible after commit.
		hideFragments(transaction);
		switch (index) {
		case 1:
			if (hosCollectionFragment == null) {
				// 如果HosCollectionFragment为空，则创建一个并添加到界面上
				hosCollectionFragment = new HosCollectionFragment();
				transaction.add(R.id.main_fl_content, hosCollectionFragment);
			} else {
				// 如果HosCollectionFragment不为空，则直接将它显示出来
				transaction.show(hosCollectionFragment);
			}
			break;
		case 2:
			if (docCollectionFragment == null) {
				// 如果DocCollectionFragment为空，则创建一个并添加到界面上
				docCollectionFragment = new DocCollectionFragment();
				transaction.add(R.id.main_fl_content, docCollectionFragment);
			} else {
				// 如果DocCollectionFragment不为空，则直接将它显示出来
				transaction.show(docCollectionFragment);
			}
			break;
		case 3:
			if (infoFragment == null) {
				// 如果CollectionInfoFragment为空，则创建一个并添加到界面上
				infoFragment = new CollectionInfoFragment();
				transaction.add(R.id.main_fl_content, infoFragment);
			} else {
				// 如果CollectionInfoFragment不为空，则直接将它显示出来
				transaction.show(infoFragment);
			}
			break;
		case 4:
			if (collectTopicFragment == null) {
				// 如果收藏的帖的Fragment为空，则创建一个并添加到界面上
				collectTopicFragment = new CollectTopicFragment();
				transaction.add(R.id.main_fl_content, collectTopicFragment);
			} else {
				// 如果CollectTopicFragment不为空，则直接将它显示出来
				transaction.show(collectTopicFragment);
			}
			break;
		default:
			break;
		}
		// 提交事务
		transaction.commit();
		updateNavigation(index);//导航栏改变
	}

	/**
	 * 隐藏所有已创建的Fragment
	 * 
	 * @param transaction
	 *            【帖子、资讯、医院、医生】四个Fragment所在的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (infoFragment != null) {
			transaction.hide(infoFragment);
		}
		if (docCollectionFragment != null) {
			transaction.hide(docCollectionFragment);
		}
		if (hosCollectionFragment != null) {
			transaction.hide(hosCollectionFragment);
		}
		if (collectTopicFragment!=null) {
			transaction.hide(collectTopicFragment);
		}

	}

	/**
	 * Resets all four bars to c_f7f7f7 before greening the one for current_type; that order clears
	 * the previous highlight without having to track which bar held it.
	 */
	private void updateNavigation(int current_type) {
		// 清空上次选中的状态
		c_hos_ll.setBackgroundResource(R.color.c_f7f7f7);
		c_doc_ll.setBackgroundResource(R.color.c_f7f7f7);
		c_Info_ll.setBackgroundResource(R.color.c_f7f7f7);
		c_topic_ll.setBackgroundResource(R.color.c_f7f7f7);
		switch (current_type) {
		case 1:
			c_hos_ll.setBackgroundResource(R.color.green);
			break;
		case 2:
			c_doc_ll.setBackgroundResource(R.color.green);
			break;
		case 3:
			c_Info_ll.setBackgroundResource(R.color.green);
			break;
		case 4:
			c_topic_ll.setBackgroundResource(R.color.green);
			break;
		default:
			break;
		}
	}

	/**
	 * The keys must match the ones written in onSaveInstanceState; a key absent from the bundle
	 * leaves that field null, so that tab is created fresh when it is next selected.
	 */
	private void RestoreFragment(Bundle savedInstanceState) {
		if (savedInstanceState != null) {

			//取出保存的Fragment
			infoFragment = (CollectionInfoFragment) fragmentManager.getFragment(
					savedInstanceState, "infoFragment");
			docCollectionFragment = (DocCollectionFragment) fragmentManager
					.getFragment(savedInstanceState, "docCollectionFragment");
			hosCollectionFragment = (HosCollectionFragment) fragmentManager
					.getFragment(savedInstanceState, "hosCollectionFragment");
			collectTopicFragment=	(CollectTopicFragment) fragmentManager
					.getFragment(savedInstanceState, "collectTopicFragment");

		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only fragments that were created are stored; a tab never opened has nothing to save.
		if (infoFragment != null) {
			fragmentManager.putFragment(outState, "infoFragment", infoFragment);
		}
		if (docCollectionFragment != null) {
			fragmentManager.putFragment(outState, "docCollectionFragment",
					docCollectionFragment);
		}
		if (hosCollectionFragment != null) {
			fragmentManager.putFragment(outState, "hosCollectionFragment",
					hosCollectionFragment);
		}
		if (collectTopicFragment!=null) {
			fragmentManager.putFragment(outState, "collectTopicFragment",
					collectTopicFragment);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Reads the same bundle that onCreate already restored from, reassigning the four fields
		// again.
		RestoreFragment(savedInstanceState);
	}

}
