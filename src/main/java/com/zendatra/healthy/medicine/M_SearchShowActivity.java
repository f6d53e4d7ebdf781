/*
 * Runs a combined medicine and disease search for the text in the "searchString" extra and shows
 * the results in a pull-to-refresh list. Each loadData posts the query with Start=startIndex and
 * Rows=50. A non-null result is sorted into three buckets: pinned items, medicines and diseases.
 * initData then rebuilds searchResDesAll, the adapter's list, with a header row before each
 * non-empty bucket. A new search or a pull-down clears the buckets and resets startIndex to 0. A
 * pull-up keeps them, so the next page adds to what is already there.
 */
package com.zendatra.healthy.medicine;

import android.content.Context;
import android.os.Bundle;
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
import com.zendatra.healthy.medicine.adapter.ResultListAdapter;
import com.zendatra.healthy.medicine.entity.SearchRes;
import com.zendatra.healthy.medicine.response.SearchRespone;
import com.zendatra.healthy.medicine.utils.SeelPillsSort;
import com.zendatra.healthy.ui.widget.EmptyView;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description :  检索药品 疾病
 */
public class M_SearchShowActivity extends BaseActivity {
	private Context context;
	private PullToRefreshListView m_search_plv;
	private ResultListAdapter resultListAdapter;

	private EditText et_search;
	private TextView tx_cancel;
	private ImageView iv_top_left;
	/**
	 * Kept so that the current empty view can be detached from its parent before a new one
	 * replaces it.
	 */
	View empty_view;

	/**
	 * The three buckets gather items across pages until a new search or pull-down clears them.
	 */
	private List<SearchRes> searchResTop = new ArrayList<SearchRes>();
	private List<SearchRes> searchResMed = new ArrayList<SearchRes>();
	private List<SearchRes> searchResDes = new ArrayList<SearchRes>();
	/**
	 * The adapter's own list; initData rebuilds it from the buckets after every successful
	 * response.
	 */
	private List<SearchRes> searchResDesAll = new ArrayList<SearchRes>();

	/**
	 * Offset of the next page; it advances by 50 after each successful response.
	 */
	private int startIndex = 0;
	private String searchString = "";
	private String searchType = "DES-MED";//检索搜索

	private BaseRequest<SearchRespone> baseRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_m_searchshow);
		context = this;
		// May be null or empty; in that case nothing is loaded until the user submits a search.
		searchString = getIntent().getStringExtra("searchString");
		// findView must come first because it creates m_search_plv and the adapter that the
		// response handlers use.
		findView();
		initRequset();
		if(!StringUtils.isEmpty(searchString)){
			loadData(searchString);
		}
	}

	private void findView() {
		et_search = (EditText)findViewById(R.id.et_search);
		if(!StringUtils.isEmpty(searchString)){
			et_search.setText(searchString);
			// Places the cursor after the prefilled text.
			et_search.setSelection(searchString.length());
		}
		iv_top_left = (ImageView)findViewById(R.id.iv_top_left);
		iv_top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
				M_SearchShowActivity.this.finish();
			}
		});
		tx_cancel = (TextView)findViewById(R.id.tx_cancel);

		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Only the trimmed text is checked; the untrimmed text is what gets sent.
					if(!StringUtils.isEmpty(et_search.getText().toString().trim())){
						searchString = et_search.getText().toString();
						// searchResDesAll is not cleared here, because initData clears and
						// rebuilds it when the response arrives.
						searchResTop.clear();
						searchResMed.clear();
						searchResDes.clear();
						startIndex = 0;
						loadData(searchString);
						hideSoftPanel();
					}else{
						ToastBuilder.showWarnToast(context, "搜索内容不能为空");
					}
				}
				return actionId == EditorInfo.IME_ACTION_SEARCH;
			}
		});

		et_search.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					tx_cancel.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});

		tx_cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				et_search.setText("");
               hideSoftPanel();
			}
		});

		m_search_plv = (PullToRefreshListView)findViewById(R.id.m_search_plv);
		// BOTH turns on pull-down for a fresh search and pull-up for the next page.
		m_search_plv.setMode(PullToRefreshBase.Mode.BOTH);
		resultListAdapter = new ResultListAdapter(context, searchResDesAll);
		m_search_plv.setAdapter(resultListAdapter);
		m_search_plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(!StringUtils.isEmpty(searchString)){
					searchResTop.clear();
					searchResMed.clear();
					searchResDes.clear();
					startIndex = 0;
					loadData(searchString);
				}else{
					// Stops the refresh indicator when there is no query to load.
					m_search_plv.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(!StringUtils.isEmpty(searchString)){
					// Buckets and startIndex are kept, so for example after the first page this
					// sends Start=50 and the new items join the existing ones.
					loadData(searchString);
				}else{
					m_search_plv.onRefreshComplete();
				}
			}
		});
	}
	
	//输入框显示和隐藏
		public void showSoftPanel() {
			// The views exist only after findView, so the guard makes an early call do nothing.
			if (tx_cancel != null && et_search != null) {
				tx_cancel.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		        imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);
			}
		}

		private void hideSoftPanel() {
			// No null guard here, so this method must only run after findView.
			tx_cancel.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			//得到InputMethodManager的实例
			imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
			//隐藏键盘
		}

	private void initRequset() {
		baseRequest = new BaseRequest<SearchRespone>(
				SearchRespone.class, URLs.getSearch());
		baseRequest.setOnResponse(new SimpleResponseListener<SearchRespone>(this) {
					@Override
					public void onResponseSuccess(SearchRespone response) {
						super.onResponseSuccess(response);
						hideProgressDialog();
						//返回值不为空的情况
						if(response != null && response.getRes() != null){
							initData(response);
							// Advances only after a usable response and always by 50, however many
							// items came back. A null result leaves startIndex unchanged, so the
							// next pull asks for the same page again.
							startIndex = startIndex + 50;
						}else{
							m_search_plv.onRefreshComplete();
						}
					}
					
					@Override
					public void onResponseError(String errorMessage) {
						super.onResponseError(errorMessage);
						hideProgressDialog();
						m_search_plv.onRefreshComplete();
						// On the first call empty_view is null, and the exception from getParent
						// is swallowed by the empty catch.
						try{
							((ViewGroup) empty_view.getParent()).removeView(empty_view);
						}catch(Exception e){}
						empty_view = EmptyView.getInstance(getLayoutInflater(), "没有检索到您要的信息", R.drawable.no_medicine);
						m_search_plv.setEmptyView(empty_view);
					}
				});
	}

	private void initData(SearchRespone response) {
		for(SearchRes res : response.getRes()){
			// Any item with a non-empty sort value goes to the pinned bucket whatever its type.
			// Items without one are routed by type, and types other than DES and MED are dropped.
			if(StringUtils.isEmpty(res.getSort())){
				if("DES".equals(res.getType())){
					searchResDes.add(res);
				}
				if("MED".equals(res.getType())){
					searchResMed.add(res);
				}
			}else{
				//置顶的数据
				searchResTop.add(res);
				// Re-sorted after every insertion, so the pinned bucket stays ordered as pages
				// accumulate.
				Collections.sort(searchResTop, new SeelPillsSort());
			}
		}

		// The list is rebuilt in a fixed order: pinned, medicines, diseases. For example 2 pinned,
		// 0 medicines and 3 diseases give header, 2 rows, header, 3 rows, which is 7 rows in
		// total.
		searchResDesAll.clear();
		if(searchResTop.size() > 0){
			// A synthetic row carrying only a name and the type "TOP_T".
			SearchRes search = new SearchRes();
			search.setName("推荐");
			search.setType("TOP_T");
			searchResDesAll.add(search);
			searchResDesAll.addAll(searchResTop);
		}

		if(searchResMed.size() > 0){
			SearchRes search = new SearchRes();
			search.setName("药品");
			search.setType("TOP_T");
			searchResDesAll.add(search);
			searchResDesAll.addAll(searchResMed);
		}

		if(searchResDes.size() > 0){
			SearchRes search = new SearchRes();
			search.setName("疾病");
			search.setType("TOP_T");
			searchResDesAll.add(search);
			searchResDesAll.addAll(searchResDes);
		}

		// Installs the "nothing found" view only when every bucket is empty.
		if(searchResDesAll.size() == 0){
			try{
				((ViewGroup) empty_view.getParent()).removeView(empty_view);
			}catch(Exception e){}
			empty_view = EmptyView.getInstance(getLayoutInflater(), "没有检索到您要的信息", R.drawable.no_medicine);
			m_search_plv.setEmptyView(empty_view);
		}
		resultListAdapter.notifyDataSetChanged();
		// Ends the pull indicator whether or not anything was found.
		m_search_plv.onRefreshComplete();
	}

	/**
	 *  加载数据
	 *   */
	private void loadData(String searchString) {
		showProgressDialog(false,"获取中...");
		Map<String, String> params =new HashMap<String, String>();
		params.put("Q", searchString);
		// Op and HighLight are constant; only Q and Start change between calls.
		params.put("Op", "AND" + "");
		params.put("Type", searchType + "");
		params.put("Start", startIndex + "");
		// Must match the increment of 50 in onResponseSuccess, or pages would overlap or skip
		// items.
		params.put("Rows", "50");
		params.put("HighLight", "1");
		baseRequest.post(params);
	}
}
