/*
 * Runs one combined search over doctors, departments and hospitals and shows the results in a
 * pinned-section list. A query comes either from the search_content extra at start or from the
 * keyboard's search action, and loadData posts it through the single request built in initRequset.
 * A successful response replaces the adapter with one built from the three returned lists, or
 * clears it and shows the empty view when all three are empty. Tapping a result records it in a
 * per-type history in CacheUtil, dropping older entries for the same item, and opens the matching
 * screen. The cancel text is shown or hidden along with the soft keyboard, which moves after a
 * short delay.
 */
package com.zendatra.healthy.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.DepartmentEntity;
import com.zendatra.healthy.entity.DoctorEntity;
import com.zendatra.healthy.entity.HospitalEntity;
import com.zendatra.healthy.entity.response.MultiSearchResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.localcache.DepartmentSearchEntity;
import com.zendatra.healthy.localcache.DepartmentSearchHistory;
import com.zendatra.healthy.localcache.DoctorSearchEntity;
import com.zendatra.healthy.localcache.DoctorSearchHistory;
import com.zendatra.healthy.localcache.HospitalSearchEntity;
import com.zendatra.healthy.localcache.HospitalSearchHistory;
import com.zendatra.healthy.ui.adapter.MultiAdapter;
import com.zendatra.healthy.ui.widget.PinnedSectionListView;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.CacheUtil;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity{

	private PinnedSectionListView search_result_list;


	EditText et_search;
	TextView tx_cancel;
	private MultiAdapter adapter;
	public static final String LIST_CACHE = "SearchActivity_cache";

	View empty_view;
	/**
	 * Initial query from the launching intent; initView copies it into et_search and places the
	 * cursor at its end.
	 */
	String search_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		search_content =  getIntent().getStringExtra("search_content");
		setContentView(R.layout.activity_search);

		initView();
		// Must come before loadData below, which posts through requestMultiSearch.
		initRequset();
		if(!StringUtils.isEmpty(search_content)){
			tx_cancel.setVisibility(View.VISIBLE);
			// The text is read back from et_search, which initView filled from search_content, and
			// is not trimmed on this path, unlike the keyboard search.
			String searchString = et_search.getText().toString();
			loadData(searchString);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard and the cancel text whenever the screen leaves the foreground.
		hideSoftPanel();
	}
	private void hideSoftPanel() {
		tx_cancel.setVisibility(View.GONE);
		// The keyboard is hidden 100 ms later, after the cancel text is already gone.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
			}
		},100l);
	}
	private void initView() {

		et_search = (EditText) findViewById(R.id.et_search);
		tx_cancel= (TextView) findViewById(R.id.tx_cancel);
		empty_view = findViewById(R.id.empty_view);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the search action is handled. Returning true for it, even on an empty
				// query, stops the editor's default action, while other actions return false.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String searchStr = et_search.getText().toString().trim();
					if(!StringUtils.isEmpty(searchStr)){
						loadData(searchStr);
					}else{
						ToastBuilder.showWarnToast(getActivity(),"搜索内容不能为空") ;
					}
					handled = true;
				}
				return handled;
			}
		});
		et_search.setText(search_content);
		et_search.setSelection(search_content.length());
		et_search.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if( event.getAction()== MotionEvent.ACTION_DOWN){
					tx_cancel.setVisibility(View.VISIBLE);
				}
				// Returning false lets the EditText still handle the touch, so focus and the
				// cursor behave normally.
				return false;
			}
		});
		findViewById(R.id.iv_top_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
				finish();
			}
		});
		tx_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text leaves the current results on screen.
				et_search.setText("");
				hideSoftPanel();
			}
		});
		search_result_list = (PinnedSectionListView) findViewById(R.id.search_result_list);
		search_result_list.setShadowVisible(false);
		search_result_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item's type picks which of its fields holds the data: 1 doctor, 2 hospital,
				// 3 department; any other type does nothing.
				MultiAdapter.MyItem mMultiItem = adapter.getItem(position);


				switch (mMultiItem.type){
					case 1:
						final DoctorEntity doc = mMultiItem.doc;

						// The history is read, changed and written back as a whole; a missing
						// cache starts a new history.
						DoctorSearchHistory doc_history = (DoctorSearchHistory) CacheUtil.getInstance(mContext).readObject("DOC_HISTORY_CACHE");
						if(doc_history==null){
							doc_history = new DoctorSearchHistory();
						}
						// Matches are collected first and removed after the loop, since removing
						// during the for-each would break the iteration; a doctor matches on both
						// docId and hosCode.
						List<DoctorSearchEntity> deletedDoctors = new   ArrayList<DoctorSearchEntity>();
						for(DoctorSearchEntity en:doc_history.getDoctorHistory()){
							if(en.getDocId().equals(doc.getDocId())&&en.getHosCode().equals(doc.getHosCode())){
								deletedDoctors.add(en);
							}
						}
						doc_history.getDoctorHistory().removeAll(deletedDoctors);
						DoctorSearchEntity doctorEntity = new DoctorSearchEntity();
						doctorEntity.setReadTime(System.currentTimeMillis());
						doctorEntity.setDocId(doc.getDocId());
						doctorEntity.setHosCode(doc.getHosCode());
						doctorEntity.setDocName(doc.getDocName());
						doctorEntity.setPrincipalship(doc.getPrincipalship());
						doctorEntity.setHosName(doc.getHosName());
						doctorEntity.setDepName(doc.getDepName());
						// The new entry goes to the end with the current time, so a reopened
						// doctor appears once, as the newest entry.
						doc_history.getDoctorHistory().add(doctorEntity);
						CacheUtil.getInstance(mContext).saveObject(doc_history, "DOC_HISTORY_CACHE");

						Intent intentdoc = new Intent(SearchActivity.this,DoctorSchedulesActivity.class);
						intentdoc.putExtra("doctor", doc);
						startActivity(intentdoc);
						break;
					case 2:
						final HospitalEntity hos = mMultiItem.hos;
						HospitalSearchHistory hos_history = (HospitalSearchHistory) CacheUtil.getInstance(mContext).readObject("HOS_HOSPITALS_HISTORY");
						if(hos_history==null){
							hos_history = new HospitalSearchHistory();
						}
						// Hospitals match on hosCode alone.
						List<HospitalSearchEntity> deleted = new  ArrayList<HospitalSearchEntity>();
						for(HospitalSearchEntity en:hos_history.getHospitalHistory()){
							if(en.getHosCode().equals(hos.getHosCode())){
								deleted.add(en);
							}
						}
						hos_history.getHospitalHistory().removeAll(deleted);
						HospitalSearchEntity entity = new HospitalSearchEntity();
						entity.setReadTime(System.currentTimeMillis());
						entity.setHosName(hos.getHosName());
						entity.setHosType(hos.getHosType());
						entity.setHosCode(hos.getHosCode());
						hos_history.getHospitalHistory().add(entity);
						CacheUtil.getInstance(mContext).saveObject(hos_history, "HOS_HOSPITALS_HISTORY");

						Intent intent =new Intent(SearchActivity.this, DepartmentListActivity.class);
						intent.putExtra("HosCode", hos.getHosCode());
						intent.putExtra("HosName", hos.getHosName());
						startActivity(intent);
						break;
					case 3:
						DepartmentEntity dep = mMultiItem.dep;
						DepartmentSearchHistory dep_history = (DepartmentSearchHistory) CacheUtil.getInstance(mContext).readObject("DEPARTMENT_HISTORY_CACHE");
						if(dep_history==null){
							dep_history = new DepartmentSearchHistory();
						}
						// Departments match on depId together with hosCode, the same way doctors
						// do.
						List<DepartmentSearchEntity> deletedDeps = new   ArrayList<DepartmentSearchEntity>();
						for(DepartmentSearchEntity en:dep_history.getDepartmentHistory()){
							if(en.getDepId().equals(dep.getDepId())&&en.getHosCode().equals(dep.getHosCode())){
								deletedDeps.add(en);
							}
						}
						dep_history.getDepartmentHistory().removeAll(deletedDeps);
						DepartmentSearchEntity depEntity = new DepartmentSearchEntity();
						depEntity.setReadTime(System.currentTimeMillis());
						depEntity.setDepName(dep.getDepName());
						depEntity.setHosName(dep.getHosName());
						depEntity.setHosCode(dep.getHosCode());
						depEntity.setDepId(dep.getDepId());
						dep_history.getDepartmentHistory().add(depEntity);
						CacheUtil.getInstance(mContext).saveObject(dep_history, "DEPARTMENT_HISTORY_CACHE");

						// The doctor list receives both the hospital and the department, each by
						// code or id and by name.
						Intent intentdep =new Intent(SearchActivity.this, DoctorListActivity.class);
						intentdep.putExtra("HosCode", dep.getHosCode());
						intentdep.putExtra("DepId", dep.getDepId());
						intentdep.putExtra("HosName",  dep.getHosName());
						intentdep.putExtra("DepName", dep.getDepName());
						startActivity(intentdep);
						break;
				}
			}
		});
		// Starts with empty lists so the list has an adapter before any search; a successful
		// search replaces this adapter.
		adapter = new MultiAdapter(SearchActivity.this,new ArrayList<DoctorEntity>(), new ArrayList<DepartmentEntity>(),
				new ArrayList<HospitalEntity>());
		search_result_list.setAdapter(adapter);

	}
	/**
	 * Counterpart of hideSoftPanel: shows the cancel text now and forces the keyboard up 100 ms
	 * later.
	 */
	public void showSoftPanel() {
		tx_cancel.setVisibility(View.VISIBLE);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);
			}
		},100l);

	}

	/**
	 * Built once in initRequset and reused for every search.
	 */
	private BaseRequest<MultiSearchResponse> requestMultiSearch;
	private void initRequset() {

		requestMultiSearch = new BaseRequest<MultiSearchResponse>(MultiSearchResponse.class, URLs.getSearchmulti());
		requestMultiSearch.setOnResponse(new SimpleResponseListener<MultiSearchResponse>(this) {

			@Override
			public void onResponseSuccess(MultiSearchResponse response) {
				super.onResponseSuccess(response);
				hideProgressDialog();
				// Results count as empty only when the doctor, department and hospital lists are
				// all empty.
				if(response.getDoctorList().size() <= 0 && response.getDepartmentList().size() <= 0 &&
						response.getHospitalList().size() <= 0){
					// The existing adapter is cleared in place rather than replaced; then the
					// empty view is shown and the keyboard reopens for a new query.
					adapter.items.clear();
					adapter.notifyDataSetChanged();
					ToastBuilder.showWarnToast(getActivity() ,"没有搜索到结果");
					empty_view.setVisibility(View.VISIBLE);
					showSoftPanel();
				}else {


					// A new adapter is built from the three returned lists and set on the list,
					// replacing the previous one.
					adapter = new MultiAdapter(SearchActivity.this,response.getDoctorList(), response.getDepartmentList(),
							response.getHospitalList());
					search_result_list.setAdapter(adapter);
					empty_view.setVisibility(View.GONE);
					hideSoftPanel();
				}
			}

			@Override
			public void onResponseError(String errorMessage) {
				// On error only the dialog is closed; the previous results and the empty view stay
				// as they were.
				super.onResponseError(errorMessage);
				hideProgressDialog();
			}
		});
	}

	private void loadData(String searchString) {
		// Records a search event for analytics before each request.
		UmengAnalysis.SearchInMainView(getActivity());
		showProgressDialog(false, "获取中...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("SearchString", searchString);
		params.put("Token", "");
		// The keyboard search path trims the text and rejects an empty query before calling this.
		requestMultiSearch.post(params);
	}


}
