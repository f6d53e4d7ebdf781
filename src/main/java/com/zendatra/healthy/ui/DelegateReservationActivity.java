/*
 * Searches doctors by name for a delegated reservation and shows the results, page by page, in a
 * pull-to-refresh list; tapping a doctor opens DoctorSchedulesActivity with the doctor and a
 * delegate_only flag. onCreate sets up the search box (initView), the adapter and list listeners
 * (initList), then the request and its response callback (initRequset). Each search goes through
 * searchDoctors, and the response callback fills mSearchDocList and advances curPage. It also
 * picks the list's pull mode from the reported total page count. curPage and searchContent are
 * shared by the search box, both pull directions and the callback.
 */
package com.zendatra.healthy.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.DoctorEntity;
import com.zendatra.healthy.entity.response.SearchDoctorResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.ui.adapter.EntrustReservationAdapter;
import com.zendatra.healthy.ui.adapter.MyItemClickListener;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @Description 委托预约搜我医生界面
 */
public class DelegateReservationActivity extends BaseActivity {
	public static final String LIST_CACHE = "EntrustReservationActivity_cache"; // 查询我的医生缓存
	private TextView tx_title; // 标题
	private EditText et_search; // 搜索输入框
	TextView tx_cancel; // 取消搜索
	private List<DoctorEntity> mSearchDocList = new ArrayList<DoctorEntity>(); // 数据列表
	private BaseRequest<SearchDoctorResponse> requestSearchDor; // 查询我的医生
	private PullToRefreshListView plvSearchDoc; // 搜索我的医生pulltorefresh
	private EntrustReservationAdapter adapter; // 搜索我的医生adapter
	View default_bg_lay, bg_lay;// 默认背景
	private String token = ""; // token
	/**
	 * Next page to request: set to 1 for a new search or pull-down, and raised by one after each
	 * successful response, so a pull-up asks for the page after the last one loaded.
	 */
	private int curPage = 1; // 当前页码
	private static final int pageSize = 30; // 分页大小
	private String searchContent; // 搜索内容
	private TextView tx_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entrustreservation);
		initView();
		initList();
		initRequset();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The 100 ms delay lets the layout settle before the keyboard is forced open for the
		// search box.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showSoftPanel();
			}
		}, 100);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the keyboard and hides the cancel button shortly after the screen loses focus.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideSoftPanel();
			}
		}, 100);
	}

	/**
	 * 开启软件盘
	 */
	public void showSoftPanel() {
		// The cancel button is shown whenever the keyboard is opened, and is hidden again by
		// hideSoftPanel.
		tx_cancel.setVisibility(View.VISIBLE);
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 隐藏软件盘
	 */
	private void hideSoftPanel() {
		tx_cancel.setVisibility(View.GONE);
		InputMethodManager imms = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imms.hideSoftInputFromWindow(et_search.getWindowToken(), 0); // 隐藏键盘
	}

	private void initList() {
		// The adapter holds the same list the response callback changes, so each change is
		// followed by notifyDataSetChanged.
		adapter = new EntrustReservationAdapter(DelegateReservationActivity.this, mSearchDocList);
		/** 点击搜索医生列表 跳转到医生排班列表 */
		adapter.setOnItemClickListener(new MyItemClickListener<DoctorEntity>() {
			@Override
			public void onItemClick(DoctorEntity t) {
				//医院编号，医院名称，科室编号，科室名称
				t.setHosCode(t.getHosCode());
				t.setHosName(t.getHosName());
				t.setDepId(t.getDepId());
				t.setDepName(t.getDepName());
				// The adapter's click path opens the schedule screen with the same extras as a
				// list-row click.
				Intent intent = new Intent(getActivity(), DoctorSchedulesActivity.class);
				intent.putExtra("doctor", t);
				intent.putExtra("delegate_only", true);
				startActivity(intent);
			}
		});
		plvSearchDoc = (PullToRefreshListView) findViewById(R.id.plv_search_doctor);
		plvSearchDoc.setEmptyView(getLayoutInflater().inflate(R.layout.public_empty_view, null));
		plvSearchDoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(getActivity(), DoctorSchedulesActivity.class);
				// The position counts the header views of the pull-to-refresh list, so the header
				// count is subtracted; with one header, position 1 maps to index 0.
				intent.putExtra("doctor", mSearchDocList.get(arg2 - ((ListView) arg0).getHeaderViewsCount()));
				intent.putExtra("delegate_only", true);
				startActivity(intent);
			}
		});

		/**
		 * PullToRefreshListView 上拉下拉监听
		 */
		plvSearchDoc.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Logger.e("下拉刷新", "");
				if (requestSearchDor != null) {
					requestSearchDor.cancel();
				}
				// Starting again at page 1 makes the response callback clear the list before
				// adding rows.
				curPage = 1;
				searchDoctors(searchContent, curPage, pageSize, token);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Logger.e("上拉加载更多", "");
				if (requestSearchDor != null) {
					requestSearchDor.cancel();
				}
				// No increment here: curPage already points at the page after the last one loaded.
				searchDoctors(searchContent, curPage, pageSize, "");
			}

		});
		plvSearchDoc.setAdapter(adapter);

	}

	private void initRequset() {
		requestSearchDor = new BaseRequest<SearchDoctorResponse>(SearchDoctorResponse.class, URLs.getSearchdoctor());
		requestSearchDor.setOnResponse(new SimpleResponseListener<SearchDoctorResponse>(this) {
			@Override
			public void onResponseSuccess(SearchDoctorResponse response) {
				super.onResponseSuccess(response);
				hideProgressDialog();
				default_bg_lay.setVisibility(View.GONE);
				bg_lay.setBackgroundDrawable(null);
				// A blank total stays 0, which leads to pull-down-only mode; text that is not
				// numeric makes Integer.valueOf throw NumberFormatException.
				int totalPage = 0;
				if (!StringUtils.isEmpty(response.getTotalPage())) {
					totalPage = Integer.valueOf(response.getTotalPage());
				}
				// Page 1 replaces the old results, and later pages are appended.
				if (curPage == 1) {
					mSearchDocList.clear();
					adapter.notifyDataSetChanged();
				}
				// Example: with totalPage 3, pages 1 and 2 allow pulling both ways; after page 3
				// only pull-down remains, which ends paging.
				if (totalPage > curPage) {
					plvSearchDoc.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					plvSearchDoc.onRefreshComplete();
					plvSearchDoc.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				plvSearchDoc.setVisibility(View.VISIBLE);
				if ((response.getDoctorList() == null) || (response.getDoctorList().size() == 0)) {

				} else {
					mSearchDocList.addAll(response.getDoctorList());
				}
				adapter.notifyDataSetChanged();
				// Runs even when the page came back empty, so the next pull-up moves past it.
				curPage++;
				// Ends the refresh animation by posting a message to the queue, after the current
				// list update.
				udpateUIHandler.sendEmptyMessageDelayed(0, 0);
			}

			@Override
			public void onResponseError(String erroMessage) {
				super.onResponseError(erroMessage);
				hideProgressDialog();
				// Failures keep the current list and curPage, and only close the dialog and the
				// refresh animation.
				udpateUIHandler.sendEmptyMessageDelayed(0, 0);
			}

			// This callback closes the progress dialog and leaves the list unchanged.
			@Override
			public void onResponseLocal(SearchDoctorResponse response) {
				super.onResponseLocal(response);
				hideProgressDialog();
			}
		});
	}

	/**
	 * Every search outcome ends through this handler, which stops the pull-to-refresh indicator.
	 */
	private Handler udpateUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			plvSearchDoc.onRefreshComplete();
		};
	};

	private void initView() {
		bg_lay = findViewById(R.id.bg_lay);
		default_bg_lay = findViewById(R.id.default_bg_lay);
		tx_title = (TextView) findViewById(R.id.tx_top_title);
		tx_title.setVisibility(View.VISIBLE);
		tx_title.setText("委托预约");
		et_search = (EditText) findViewById(R.id.et_search);
		tx_cancel = (TextView) findViewById(R.id.tx_cancel);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {//搜索事件监听
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Returns true only for the search action, so the EditText handles other
						// IME actions as usual.
						boolean flag = false;
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 如果是搜索事件
							// Whitespace-only input counts as empty, but the untrimmed text is
							// what gets sent.
							if (!StringUtils.isEmpty(et_search.getText().toString().trim())) {
								searchContent = et_search.getText().toString();
								if (requestSearchDor != null) {
									requestSearchDor.cancel();
								}
								// Any running search is cancelled first, so a late reply cannot
								// mix with the new results.
								showProgressDialog(true, "获取中...");
								curPage = 1;
								searchDoctors(searchContent, curPage, pageSize, token);
								UmengAnalysis.SearchInDelegation(getActivity());
								hideSoftPanel();
							} else {
								ToastBuilder.showWarnToast(mContext, "搜索内容不能为空");
							}
							flag = true;
						}
						return flag;
					}
				});
		et_search.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tx_cancel.setVisibility(View.VISIBLE);
					break;
				}
				// Returns false so the EditText still gets the touch for focus and cursor
				// placement.
				return false;
			}
		});
		/**
		 * 点击取消按钮清空搜索内容并收起键盘
		 */
		tx_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the text is cleared; the results and searchContent stay, so pulling to
				// refresh repeats the last search.
				et_search.setText("");
				hideSoftPanel();
			}
		});
	}

	/*************************************************************************************************************
	 * 请求
	 ****************************************************************************************************************************************/

	/**
	 * 根据医生姓名分页搜索
	 */
	private void searchDoctors(String s, int curPage, int pageSize, String token) {
		// Every value is sent as a string; page 2 with size 30 becomes "2" and "30".
		Map<String, String> params = new HashMap<String, String>();
		params.put("DocName", s);
		params.put("Token", token);
		params.put("PageIndex", curPage + "");
		params.put("PageSize", pageSize + "");
		requestSearchDor.post(params);

	}
}
