/*
 * Shows a paged, pull-to-refresh list of hospitals fetched through a RequestProxy whose cache key
 * carries the page number, and opens a hospital's page on tap while counting taps per hospital
 * code in shared preferences. onCreateView builds the views, then the adapter, then the request
 * proxy, then loads page curPage. That order matters because loadData needs requestProxy, and the
 * response callbacks use mAdapter and plv_hospital. Network and cached responses are both posted
 * to the main Handler, where they fill mDatas and mDefaultDatas, sort both ascending by default
 * sort value and advance curPage. The pull mode allows pulling up only while the reported total
 * page count exceeds the page just shown.
 */
package com.zendatra.healthy.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.entity.HospitalEntity;
import com.zendatra.healthy.entity.response.HospitalListResponse;
import com.zendatra.healthy.http.RequestProxy;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.ui.HospitalMicroSite;
import com.zendatra.healthy.ui.adapter.HospitalNavigationAdapter;
import com.zendatra.healthy.ui.adapter.MyItemClickListener;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HospitalsFragment extends Fragment {

	/**
	 * Main-thread handler: both response callbacks post their list updates through it, and
	 * getHandler exposes it to callers.
	 */
	public Handler mHandler = new Handler();
	private Activity mActivity;
	private View view;
	private LayoutInflater mInflater;
	private PullToRefreshListView plv_hospital;
	private HospitalNavigationAdapter mAdapter;
	/**
	 * The adapter gets this list by reference, so it is changed in place and the adapter is
	 * notified, never replaced.
	 */
	private List<HospitalEntity> mDatas = new ArrayList<HospitalEntity>();
	private DisplayTypeUtils displayManager;
	/**
	 * Each request asks for 100 items; curPage is the next page to request, starting at 1 and
	 * incremented after every applied response.
	 */
	private int pageSize = 100;
	private int curPage = 1;
	/**
	 * Sent as the "Token" parameter on every request; nothing in this class assigns it, so it
	 * stays empty.
	 */
	private String token = "";
	private RequestProxy<HospitalListResponse> requestProxy;
	//cache key
	public static final String HOSPITAL_LIST_CACHE = "HospitalListActivity_cache";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_hospitals, container, false);
		initView(view);
		initGridView();
		initRequest();
		loadData(curPage, pageSize, token);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void initView(View view){
		displayManager = new DisplayTypeUtils();
		view.findViewById(R.id.iv_top_left_layout)
		.setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.tx_top_title)).setText("医院");
		
		plv_hospital = (PullToRefreshListView) view.findViewById(R.id.plv_hospital);
		mInflater = getActivity().getLayoutInflater();
	}
	
	private void initRequest(){
		// The cache key is built from curPage at creation, e.g. "HospitalListActivity_cache_1";
		// both pull handlers reset it before each later request.
		requestProxy = new RequestProxy<HospitalListResponse>(getActivity(),HospitalListResponse.class,URLs.getDbHospital(),HOSPITAL_LIST_CACHE+"_"+curPage,"get_hospital_list_request");
		// cache stays valid for three days
		requestProxy.setDiffSeconds(259200L);
		requestProxy.setResponseListener(new SimpleResponseListener<HospitalListResponse>(requestProxy){
			@Override
			public void onResponseSuccess(final HospitalListResponse response) {
				super.onResponseSuccess(response);
				DialogUtils.hideProgressDialog(getActivity());
				// A zero delay still queues the update, so it runs after this callback returns, on
				// the handler's thread.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// curPage is 1 on the first load and after a pull-down, so both lists are
						// cleared; any later page is appended.
						if(curPage==1){
							mDatas.clear();
							mDefaultDatas.clear();
						}
						mDatas.addAll(response.getHospitalList());
						mDefaultDatas.addAll(response.getHospitalList());
						sortByDefault();
						mAdapter.notifyDataSetChanged();
						plv_hospital.onRefreshComplete();
						
						// An empty total-page string leaves totalPage at 0, which falls through to
						// pull-from-start only.
						int totalPage = 0;
						if(!StringUtils.isEmpty(response.getTotalPage())){
							totalPage = Integer.valueOf(response.getTotalPage());
						}
						// Example: totalPage 3, curPage 1 gives BOTH, so pull-up can fetch page 2
						// after curPage becomes 2; on page 3 of 3 only pull-down stays.
						if(totalPage>curPage){
							plv_hospital.setMode(PullToRefreshBase.Mode.BOTH);
						}else{
							plv_hospital.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						curPage++;
					}
				}, 0);
				
			}
			@Override
			public void onResponseError(String erroMessage) {
				super.onResponseError(erroMessage);
				DialogUtils.hideProgressDialog(getActivity());
				// On error only the refresh indicator is stopped; lists and curPage are untouched,
				// so the next pull-up asks for the same page again.
				udpateUIHandler.sendEmptyMessageDelayed(0, 0);
			}
			@Override
			public void onResponseLocal(final HospitalListResponse response) {
				super.onResponseLocal(response);
				DialogUtils.hideProgressDialog(getActivity());
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// As on the network path, page 1 replaces both lists; any later page is
						// appended to them.
						if(curPage==1){
							mDatas.clear();
							mDefaultDatas.clear();
						}
						mDatas.addAll(response.getHospitalList());
						mDefaultDatas.addAll(response.getHospitalList());
						sortByDefault();
						mAdapter.notifyDataSetChanged();
						plv_hospital.onRefreshComplete();
						
						int totalPage = 0;
						if(!StringUtils.isEmpty(response.getTotalPage())){
							totalPage = Integer.valueOf(response.getTotalPage());
						}
						if(totalPage>curPage){
							plv_hospital.setMode(PullToRefreshBase.Mode.BOTH);
						}else{
							plv_hospital.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						curPage++;
					}
				}, 0);
				
			};
		});
	}
	
    private void sortByDefault(){
    	// Both lists are sorted with the same comparator; Collections.sort is stable, so hospitals
    	// with equal sort values keep their arrival order.
    	Collections.sort(mDefaultDatas, new SortByDefault());
    	Collections.sort(mDatas, new SortByDefault());
    }
    
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	private void initGridView(){
		mAdapter = new HospitalNavigationAdapter(getActivity(),mDatas);
		mAdapter.setOnItemClickListener(new MyItemClickListener<HospitalEntity>() {

			@Override
			public void onItemClick(HospitalEntity t) {
				// Tap counts live in private preferences keyed by hospital code; a code with no
				// entry starts at 0, so its first tap stores 1.
				SharedPreferences mHospitalHotRecord = getActivity().getSharedPreferences("HOSPITAL_HOT_RECORD_PREFT_NAME", Context.MODE_PRIVATE);
				int curflag = mHospitalHotRecord.getInt(t.getHosCode(), 0);
				curflag++;
				SharedPreferences.Editor editor =mHospitalHotRecord.edit();
				editor.putInt(t.getHosCode(), curflag);
				editor.commit();
				Intent intent = new Intent(getActivity(),HospitalMicroSite.class);
				intent.putExtra("HosCode", t.getHosCode());
				intent.putExtra("HosName", t.getHosName());
				// SINGLE_TOP reuses a HospitalMicroSite already at the top of the task instead of
				// stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		plv_hospital.setAdapter(mAdapter);
		plv_hospital
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {// 下拉刷新
						Logger.e("下拉刷新","");
						if(requestProxy!=null)
							requestProxy.cancel();
						// Going back to page 1 makes the success handler clear both lists before
						// adding the fresh results.
						requestProxy.clearCacheFile(HOSPITAL_LIST_CACHE);
						curPage = 1;
						requestProxy.setCacheKey(HOSPITAL_LIST_CACHE+"_"+curPage);
						loadData(curPage,pageSize,token);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {// 上拉加载更多
						Logger.e("上拉加载更多","");
						if(requestProxy!=null)
							requestProxy.cancel();
						// curPage already points one past the last shown page, because each
						// applied response incremented it.
						requestProxy.setCacheKey(HOSPITAL_LIST_CACHE+"_"+curPage);
						loadData(curPage,pageSize,token);
				}
			});
	}
	
	/**
	 * Only ends the pull-to-refresh animation; the error callback uses it.
	 */
	private Handler udpateUIHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			plv_hospital.onRefreshComplete();
		}
	};
	
	private void startLocatingToSortDefault(){
	}
	
	
	BroadcastReceiver mDefaultLocationReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context ctx, Intent intent) {
			DialogUtils.hideProgressDialog(getActivity());
			try {
				// unregisterReceiver throws if the receiver is not registered, so the call is
				// wrapped and the exception only printed.
				getActivity().unregisterReceiver(mDefaultLocationReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The first broadcast cancels the pending timeout, so the location result and the
			// fallback load do not both run.
			mHandler.removeCallbacks(stopDefaultLocating);
			addNearestHospitalToLocation(intent);
		}
	};
	
	float accuracy = 0;
	ArrayList<HospitalEntity> mDefaultDatas = new ArrayList<HospitalEntity>();
	/**
	 * Timeout fallback: it drops the receiver and loads the list from the server instead.
	 */
	Runnable stopDefaultLocating = new Runnable() {
		@Override
		public void run() {
			Logger.e("初次定位失败，从网络获取默认列表");
			DialogUtils.hideProgressDialog(getActivity());
			try {
				getActivity().unregisterReceiver(mDefaultLocationReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			loadData(curPage, pageSize, token);
		}
	};

	private void addNearestHospitalToLocation(final Intent intent) {
		// Missing extras read as -1.
		double latitude = intent.getDoubleExtra("latitude", -1);
		double longtitude = intent.getDoubleExtra("longtitude", -1);
		int type = intent.getIntExtra("type", -1);
		accuracy = intent.getFloatExtra("accuracy", -1);
		Logger.e("addNearestHospitalToLocation accuracy "+accuracy);

		// If a list is already loaded, only the adapter is refreshed; otherwise the current page
		// is requested.
		if (mDefaultDatas != null && mDefaultDatas.size() > 0) {
			addNearToData();
			mAdapter.notifyDataSetChanged();
		} else {
			loadData(curPage, pageSize, token);
		}

	}

	private void addNearToData() {
		ArrayList<HospitalEntity> list = new ArrayList<HospitalEntity>();
		list.addAll(mDefaultDatas);
	}
	
	/**
	 * Values are compared as numbers, so "2" sorts before "10", which string order would reverse;
	 * a non-numeric value makes Double.valueOf throw NumberFormatException.
	 */
	public static class SortByDefault implements Comparator<HospitalEntity> {

		@Override
		public int compare(HospitalEntity he1, HospitalEntity he2) {
			double default_sort1 = Double.valueOf(he1.getDefaultSort());
			double default_sort2 = Double.valueOf(he2.getDefaultSort());
			//从小到大排序
			return Double.compare(default_sort1, default_sort2);
		}
	}
	
	public Handler getHandler() {
		return mHandler;
	}
	
	/**
	 * mActivity is set in onAttach, which runs before onCreateView, so it is ready for the first
	 * call. Paging values go out as strings, e.g. page 2 gives PageIndex "2" and PageSize "100".
	 */
	private void loadData(int pageIndex,int pageSize,String token){
		DialogUtils.showProgressDialog(mActivity, false, "获取中...");
		Map<String, String> params = new HashMap<String, String>(); 
		params.put("Token", token);
		params.put("PageIndex",pageIndex+"");
		params.put("PageSize", pageSize+"");
		requestProxy.sendRequestByProxy(params);
	}
}
