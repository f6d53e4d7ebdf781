/*
 * Lets the user type a topic keyword for a circle and shows their past searches. A search action
 * on the keyboard records the keyword in the persisted history, then opens the results screen with
 * the keyword and the circle received from the caller. The history list is refreshed from storage
 * on each resume and after each search, with the newest entry first.
 */
package com.zendatra.healthy.healthcircle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.medicine.SearchEntity;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @描述 圈子搜索页面
 */
public class CircleSearchActivity extends BaseActivity {
	private EditText et_search;
	private TextView tx_cancel;
	private ListView search_history_lv;
	private CircleSearchHistoryAdapter historyAdapter;
	private Context context;
	private List<SearchEntity> history = new ArrayList<SearchEntity>();
	private ArrayList<String> labels = new ArrayList<String>();
	/**
	 * Received from the launching screen and passed on unchanged to the results screen.
	 */
	private CircleEntity circleEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seekpills_search);
		context = this;
		Intent intent = getIntent();
		circleEntity = (CircleEntity) intent
				.getSerializableExtra("CircleEntity");
		findView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setHistory();
	}

	/**
	 * The stored list is kept oldest first, so it is reversed before copying to put the newest
	 * search on top.
	 */
	public void setHistory() {
		CircleSearchHistory local = CircleSearchHistory.getInstance(getActivity());
		Collections.reverse(local.getHistory());
		history.clear();
		history.addAll(local.getHistory());
		historyAdapter.notifyDataSetChanged();
	}

	/**
	 * Same newest-first copy as setHistory, but taken from a history object the caller has just
	 * changed and saved. The reverse happens in place, so the caller's object is left in
	 * newest-first order.
	 */
	public void updateHistoryList(CircleSearchHistory local) {
		history.clear();
		Collections.reverse(local.getHistory());
		history.addAll(local.getHistory());
		historyAdapter.notifyDataSetChanged();
	}

	public void search(String key) {
		Intent intent = new Intent(context, C_SearchShowActivity.class);
		intent.putExtra("c_searchString", key);
		intent.putExtra("CircleEntity", circleEntity);
		// 传到下一个界面
		startActivity(intent);
		// The box is cleared and the keyboard hidden, so returning from the results shows an empty
		// field.
		et_search.setText("");
		hideSoftPanel();
	}


	private void findView() {

		findViewById(R.id.iv_top_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		search_history_lv = (ListView) findViewById(R.id.search_history_lv);
		historyAdapter = new CircleSearchHistoryAdapter(this, history, labels);
		search_history_lv.setAdapter(historyAdapter);

		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setHint("请输入话题关键字");
		tx_cancel = (TextView) findViewById(R.id.tx_cancel);

		// 软键盘搜索事件监听
		et_search
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// Only the keyboard's search action is handled. Blank or whitespace-only
						// input shows a warning, while a non-blank keyword is recorded and
						// searched without trimming.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							if (!StringUtils.isEmpty(et_search.getText().toString().trim())) {
								updateHistory(et_search.getText().toString());
								search(et_search.getText().toString());
							} else {
								ToastBuilder.showWarnToast(context, "搜索内容不能为空");
							}
							handled = true;
						}
						return handled;
					}
				});

		et_search.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// 点击时
				case MotionEvent.ACTION_DOWN:// 手指按下
					tx_cancel.setVisibility(View.VISIBLE);
					break;
				}
				// Returning false lets the EditText handle the touch normally; the touch only
				// reveals the cancel button.
				return false;
			}
		});

		tx_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				et_search.setText("");
				hideSoftPanel();
			}
		});
	}

	/**
	 * Keeps at most 10 entries. Earlier entries with the same keyword are removed, and if 10
	 * remain the oldest (index 0) is dropped before the new one is appended. Example: with 10
	 * stored and a new keyword, dropping index 0 leaves 9 and the append makes 10. A repeated
	 * keyword loses its old copy and moves to the newest end.
	 */
	public void updateHistory(String search_name) {
		CircleSearchHistory local = CircleSearchHistory.getInstance(getActivity());
		ArrayList<SearchEntity> delete = new ArrayList<>();
		for (SearchEntity se : local.getHistory()) {
			if (se.getSearchName().equals(search_name)) {
				delete.add(se);
			}
		}
		local.getHistory().removeAll(delete);
		SearchEntity entity = new SearchEntity();
		entity.setSearchName(search_name);
		entity.setSearchTime(System.currentTimeMillis());
		if (local.getHistory().size() < 10) {
			local.getHistory().add(entity);
			local.saveLocal(getActivity());
		} else {
			local.getHistory().remove(0);
			local.getHistory().add(entity);
			local.saveLocal(getActivity());
		}
		updateHistoryList(local);
	}

	/**
	 * 显示输入法
	 */
	public void showSoftPanel() {
		if (tx_cancel !=null){
			if(et_search != null) {
				tx_cancel.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);
			}
		}
	}

	/**
	 * 隐藏输入法
	 */
	private void hideSoftPanel() {
		tx_cancel.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
	}

}
