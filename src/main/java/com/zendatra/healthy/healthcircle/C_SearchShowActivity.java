/*
 * Searches topics inside one circle and shows the paged results in a pull-to-refresh list.
 * onCreate reads the query and the circle from the intent, wires the views, builds the single
 * reusable request, and fetches page 1 when a query was passed. loadData posts the keywords, the
 * circle id and curPage. The response listener clears the shared result list on page 1 and then
 * appends through initData, which advances curPage and enables pull-up only while more pages
 * remain. The adapter wraps searchResDesAll, so every screen refresh goes through udpateUIHandler
 * after that list changes.
 */
package com.zendatra.healthy.healthcircle;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.medicine.SearchEntity;
import com.zendatra.healthy.ui.widget.EmptyView;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索详情
 */
public class C_SearchShowActivity extends BaseActivity {

	private Context context;
	private EditText et_search;
	private ImageView iv_top_left;
	private TextView tx_cancel;

	private PullToRefreshListView m_search_plv;
	private C_SearchListAdapter resultListAdapter;
	View empty_view;

	private BaseRequest<C_SearchRespone> baseRequest;
	private List<TopicEntity> searchResDesAll = new ArrayList<>();
	private CircleEntity circleEntity;
	private String searchString = "";

	/**
	 * Page to request next: reset to 1 for a new search or a pull-down, and incremented by
	 * initData after each successful response, so a pull-up fetches the following page.
	 */
	private int curPage = 1;

	/**
	 * Ends the pull animation, gives the adapter the current query and redraws the list; it runs
	 * after both success and error responses.
	 */
	private Handler udpateUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			m_search_plv.onRefreshComplete();
			resultListAdapter.setSearchStr(searchString);
			resultListAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_searchshow);
		context = this;

		// The query may be null, so loading waits for a non-empty string; loadData also reads
		// circleEntity's id, so the intent must carry it.
		searchString = getIntent().getStringExtra("c_searchString");
		circleEntity = (CircleEntity) getIntent().getSerializableExtra(
				"CircleEntity");
		findView();
		// Must run before loadData, which posts through baseRequest.
		initRequset();
		if (!StringUtils.isEmpty(searchString)) {
			loadData(searchString);
		}
	}

	private void findView() {

		et_search = (EditText) findViewById(R.id.et_search);
		if (!StringUtils.isEmpty(searchString)) {
			et_search.setText(searchString);
			et_search.setSelection(searchString.length());
		}
		iv_top_left = (ImageView) findViewById(R.id.iv_top_left);
		iv_top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
				finish();
			}
		});

		tx_cancel = (TextView) findViewById(R.id.tx_cancel);
		et_search
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					// 设置软键盘上搜索按键
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							// Emptiness is tested on the trimmed text, but the untrimmed text is
							// what gets stored and sent.
							if (!StringUtils.isEmpty(et_search.getText()
									.toString().trim())) {
								searchString = et_search.getText().toString();
								// Back to page 1 so the success handler discards the previous
								// results instead of appending to them.
								curPage = 1;
								updateHistory(searchString);
								loadData(searchString);
								hideSoftPanel();

							} else {
								ToastBuilder.showWarnToast(context, "搜索内容不能为空");
							}
							return true;
						}
						return false;
					}
				});

		et_search.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					tx_cancel.setVisibility(View.VISIBLE);
				}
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

		m_search_plv = (PullToRefreshListView) findViewById(R.id.m_search_plv);
		// Pull-down only at first; initData switches to BOTH once the server reports more pages.
		m_search_plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		resultListAdapter = new C_SearchListAdapter(context, searchResDesAll);
		m_search_plv.setAdapter(resultListAdapter);

		m_search_plv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						if (!StringUtils.isEmpty(searchString)) {
							curPage = 1;
							loadData(searchString);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// curPage was already advanced past the last loaded page, so this requests
						// the next one.
						loadData(searchString);
					}
				});
	}

	public void showSoftPanel() {
		if (tx_cancel == null || et_search == null) {
			return;
		}
		tx_cancel.setVisibility(View.VISIBLE);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);
	}

	private void hideSoftPanel() {

		tx_cancel.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);

	}

	private void initRequset() {

		baseRequest = new BaseRequest<>(C_SearchRespone.class,
				URLs.getBbsGetSearchTopic());
		baseRequest.setOnResponse(new SimpleResponseListener<C_SearchRespone>(
				this) {
			@Override
			public void onResponseSuccess(C_SearchRespone response) {
				super.onResponseSuccess(response);
				hideProgressDialog();
				// Page 1 means a fresh search or pull-down, so old results are dropped before the
				// new page is added.
				if (curPage == 1) {
					searchResDesAll.clear();
				}

				initData(response);
			}

			@Override
			public void onResponseError(String errorMessage) {
				super.onResponseError(errorMessage);
				hideProgressDialog();
				udpateUIHandler.sendEmptyMessageDelayed(0, 0);
			}
		});

	}

	/**
	 * 更新本地‘历史搜索’记录
	 * 
	 * @param search_name
	 */
	public void updateHistory(String search_name) {
		// Drops any entry with the same name, then appends the query as the newest entry at the
		// end; once 10 or more remain, index 0 (the oldest) is removed first. Example: 10 entries
		// with no match lose index 0, gain the new one and stay at 10; a repeat of an existing
		// name only moves it to the end.
		CircleSearchHistory local = CircleSearchHistory
				.getInstance(getActivity());
		ArrayList<SearchEntity> delete = new ArrayList<SearchEntity>();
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
	}

	private void initData(C_SearchRespone response) {

		searchResDesAll.addAll(response.getTopicList());

		if (searchResDesAll.size() == 0) {
			// Detaches the previous empty view before creating a new one; on the first empty
			// result empty_view is still null and the exception is swallowed.
			try {
				((ViewGroup) empty_view.getParent()).removeView(empty_view);
			} catch (Exception e) {
			}
			empty_view = EmptyView.getInstance(getLayoutInflater(),
					"没有检索到您要的信息", R.drawable.empty_data_img);
			m_search_plv.setEmptyView(empty_view);
		}
		udpateUIHandler.sendEmptyMessageDelayed(0, 0);
		m_search_plv.onRefreshComplete();

		// A missing total counts as 0 and leaves pull-up off. Example: total "3" with curPage 1
		// gives BOTH and curPage becomes 2; at curPage 3 it reverts to pull-down only.
		int totalPage = 0;
		if (!StringUtils.isEmpty(response.getTotalPage())) {
			totalPage = Integer.valueOf(response.getTotalPage());
		}

		if (totalPage > curPage) {
			m_search_plv.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			m_search_plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}

		curPage++;
	}

	private void loadData(String searchString) {
		// Hidden again by the response listener on both success and error.
		showProgressDialog(false, "获取中...");
		Map<String, String> params = new HashMap<>();
		params.put("keywords", searchString);
		params.put("forumId", circleEntity.getId());
		params.put("PageIndex", curPage + "");
		params.put("PageSize", "20");
		baseRequest.post(params);

	}

}
