/*
 * Entry screen for medicine and disease search. One SearchHistoryAdapter shows two lists owned by
 * this activity: past searches and common-disease labels. The labels come from a cached
 * RequestProxy request, and both its network and its local-cache callbacks fill the labels list.
 * Submitting a query records it in the persisted MedicineOrDiseaseHistory, refreshes the list
 * newest-first and opens M_SearchShowActivity with the text. The adapter holds these lists by
 * reference, so they are changed in place and then notifyDataSetChanged is called.
 */
package com.zendatra.healthy.medicine;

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
import com.zendatra.healthy.http.RequestProxy;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.medicine.adapter.SearchHistoryAdapter;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class M_SearchActivity extends BaseActivity {
	private Context context;
	private ListView search_history_lv;
	
	/**
	 * Shared with historyAdapter by reference; clear and refill it, never reassign it, or the
	 * adapter keeps showing the old list.
	 */
	private List<SearchEntity> history = new ArrayList<SearchEntity>();
	private SearchHistoryAdapter historyAdapter;
	private EditText et_search;
	private TextView tx_cancel;

	RequestProxy<CommonDiseaseResponse> rq_common_disease;

	/**
	 * Also shared with historyAdapter; the response handler clears and refills it in place.
	 */
	private ArrayList<String> labels = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findView must run before setHistory, which calls historyAdapter.notifyDataSetChanged and
		// would hit a null adapter otherwise. requestCommonDisease relies on the proxy built here.
		initCommonRequest();
		setContentView(R.layout.activity_seekpills_search);
		context = this;
		findView();
		setHistory();
		requestCommonDisease();
	}


	private void initCommonRequest(){
		rq_common_disease = new RequestProxy<CommonDiseaseResponse>(getActivity(), CommonDiseaseResponse.class,URLs.getCommonDiseaseLabel() , "COMMON_DISEASE_CACHE", "GET_COMMON_DISEASE_RQ");
		// 604800 seconds is 7 × 24 × 3600, that is seven days.
		rq_common_disease.setDiffSeconds(604800L);
		rq_common_disease.setResponseListener(new SimpleResponseListener<CommonDiseaseResponse>(rq_common_disease,false) {
			@Override
			public void onResponseSuccess(CommonDiseaseResponse response) {
				super.onResponseSuccess(response);
				hideProgressDialog();
				onResponse(response);
			}

			@Override
			public void onResponseError(String errorMessage) {
				// Unlike the other callbacks, this one does not call super; it only hides the
				// labels section by turning the first view off.
				hideProgressDialog();
				historyAdapter.setShowFirstView(false);
				historyAdapter.notifyDataSetChanged();
			}

			@Override
			public void onResponseLocal(CommonDiseaseResponse response) {
				// A response served from the local cache is handled exactly like a network
				// response.
				super.onResponseLocal(response);
				hideProgressDialog();
				onResponse(response);
			}
			private void onResponse(CommonDiseaseResponse response){
				String[] names  = null;
				if(!StringUtils.isEmpty(response.getName())){
					// Spaces are removed and full-width commas become ASCII commas before
					// splitting. For example "a， b,c" becomes "a,b,c" and gives three labels.
					// Adjacent commas would produce an empty label.
					names = response.getName().replace(" ", "").replace("，",",").split(",");

				}
				// Cleared even when the name is empty, so an empty response leaves no labels and
				// the first view is hidden.
				labels.clear();
				try{
					for (int i = 0; names != null && i< names.length; i++){
						labels.add(names[i]);
					}

					historyAdapter.setShowFirstView(!labels.isEmpty());
					historyAdapter.notifyDataSetChanged();

				}catch (Exception e){

				}
			}

		});
	}

	private void requestCommonDisease(){
		// Cancels any request still in flight so that only one response updates the labels.
		rq_common_disease.cancel();
		Map<String, String> params =new HashMap<String, String>();
		// The endpoint takes a single "P" parameter; here it is an empty JSON object.
		params.put("P","{}");
		rq_common_disease.sendRequestByProxy(params);
	}

	public void setHistory(){
		//获取搜索历史
		MedicineOrDiseaseHistory local= MedicineOrDiseaseHistory.getInstance(getActivity());
		// Reverses the loaded object's live list in place, so the newest entry comes first,
		// because updateHistory appends new entries at the end.
		Collections.reverse(local.getHistory());
		history.addAll(local.getHistory());
		historyAdapter.notifyDataSetChanged();
	}
	
	public void updateHistoryList(MedicineOrDiseaseHistory local){
		history.clear();
		// This runs after saveLocal in updateHistory, so the stored list stays oldest-first and
		// only the copy on screen is reversed.
		Collections.reverse(local.getHistory());
		history.addAll(local.getHistory());
		historyAdapter.notifyDataSetChanged();
	}

	public void search(String key){
		Intent intent = new Intent(context, M_SearchShowActivity.class);
		intent.putExtra("searchString", key);
		startActivity(intent);

		// Clearing the field and the keyboard leaves this screen ready for the next search when
		// the user comes back.
		et_search.setText("");
		hideSoftPanel();
	}

	private void findView() {
		findViewById(R.id.iv_top_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		search_history_lv = (ListView)findViewById(R.id.search_history_lv);
		historyAdapter = new SearchHistoryAdapter(this, history, labels);
		search_history_lv.setAdapter(historyAdapter);

		
		et_search = (EditText)findViewById(R.id.et_search);
		tx_cancel = (TextView)findViewById(R.id.tx_cancel);

		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true only for the search action consumes the search key and nothing
				// else.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Only the trimmed text is checked for emptiness; the untrimmed text is what
					// gets recorded and searched.
					if(!StringUtils.isEmpty(et_search.getText().toString().trim())){
						updateHistory(et_search.getText().toString());
						search(et_search.getText().toString());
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
				// Returning false lets the EditText still handle the touch for focus and cursor
				// placement.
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
	}



	/**
	 * 更新搜索历史记录
	 * 10条
	 * */
	public void updateHistory(String search_name) {
		// Keeps at most ten distinct entries. An existing entry with the same name is removed
		// first, then the new one is appended. With ten entries and a new name, the oldest (index
		// 0) is dropped and the size stays at ten. A repeated name shrinks the list to nine first,
		// so nothing is evicted.
		MedicineOrDiseaseHistory local = MedicineOrDiseaseHistory.getInstance(getActivity());
		// Matches are collected and removed afterwards, because removing inside the for-each loop
		// would throw ConcurrentModificationException.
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
         updateHistoryList(local);
	}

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
}
