/*
 * Shows a pull-to-refresh list of hospitals loaded page by page through a RequestProxy, and opens
 * QueueNumberActivity for the tapped hospital. Network and cached answers both fill mDatas through
 * posted Runnables. After each answer the footer is updated, the pull mode is set from the total
 * page count, and curPage moves on. Pull-down clears the cache file and restarts at page 1, while
 * pull-up requests whatever curPage has become.
 */
package com.zendatra.healthy.queuenumber;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.HospitalEntity;
import com.zendatra.healthy.entity.response.HospitalListResponse;
import com.zendatra.healthy.http.RequestProxy;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.ui.adapter.MyItemClickListener;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseHospitalActivity extends BaseActivity {

	PullToRefreshListView hos_listview;
	View footView; // 列表底部提示

	private LayoutInflater mInflater;

	private RequestProxy<HospitalListResponse> requestProxy;
	private View view;
	private List<HospitalEntity> mDatas = new ArrayList<HospitalEntity>();
	private ChooseHospitalAdapter mAdapter;

	private int pageSize = 100;
	/**
	 * Next page to request: starts at 1, is reset to 1 on pull-down and is incremented after each
	 * network or cached response, but not after an error.
	 */
	private int curPage = 1;
	/**
	 * Sent as the Token parameter, and nothing in this class changes it from empty.
	 */
	private String token = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_hospital);
		mInflater = getLayoutInflater();
		initViews();
		// initRequests must run before loadData, because loadData sends through requestProxy,
		// which is created there.
		initRequests();
		loadData(curPage, pageSize, token);
	}

	@Override
	public void initViews() {
		super.initViews();
		setTitleName("选择医院");
		mAdapter = new ChooseHospitalAdapter(this, mDatas);
		mAdapter.setOnItemClickListener(new MyItemClickListener<HospitalEntity>() {
			@Override
			public void onItemClick(HospitalEntity t) {
				// The trimmed code is passed as hosCode, while the name is passed as is.
				String hos_code = t.getHosCode().trim();
				Intent intent = new Intent(ChooseHospitalActivity.this
						.getActivity(), QueueNumberActivity.class);
				intent.putExtra("hosCode", hos_code);
				intent.putExtra("hosName", t.getHosName());
				ChooseHospitalActivity.this.getActivity().startActivity(intent);
				finish();
			}
		});
		// 切换成支持下拉刷新
		hos_listview = (PullToRefreshListView) findViewById(R.id.hos_listview);
		hos_listview.setAdapter(mAdapter);
		ListView mListView = hos_listview.getRefreshableView();

		// 在Listview 底部加上提示
		footView = getLayoutInflater().inflate(
				R.layout.adapter_choose_hospital_list_item, null);
		((TextView) footView.findViewById(R.id.tx_hosName)).setText("其他医院暂未开放");
		((TextView) footView.findViewById(R.id.tx_hosName)).setTextColor(getResources().getColor(R.color.c_999999));
		// The footer is added here but stays hidden until a response leaves at least one hospital
		// in mDatas.
		mListView.addFooterView(footView);
		footView.setVisibility(View.GONE);
		// 加上让第一个item离title有一定距离
		View margin_top = getLayoutInflater().inflate(
				R.layout.public_margin_top, null);
		// A header row sits above the adapter rows, so ListView positions are shifted by one; item
		// clicks are unaffected because the adapter attaches listeners to each row view.
		mListView.addHeaderView(margin_top);

		// 设置下拉刷新和上拉加载更多模式
		hos_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (requestProxy != null) {
					requestProxy.cancel();
				}
				// Clears the cache file under the base name before starting again from page 1.
				requestProxy.clearCacheFile("HospitalListActivity_cache");
				curPage = 1;
				requestProxy.setCacheKey("HospitalListActivity_cache_"
						+ curPage);
				loadData(curPage, pageSize, token);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Logger.e("上拉加载更多","");
				if (requestProxy != null) {
					requestProxy.cancel();
				}
				// curPage is already one past the last page shown, because the response handlers
				// increment it; for example, after page 1 loads it is 2, so the key ends in _2.
				requestProxy.setCacheKey("HospitalListActivity_cache_"
						+ curPage);
				loadData(curPage, pageSize, token);
			}
		});
	}

	private void loadData(int pageIndex, int pageSize, String token) {
		// With a delay of 0 the dialog is still queued on mHandler rather than shown inline.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				DialogUtils.showProgressDialog(ChooseHospitalActivity.this,
						false, "获取中...");
			}
		}, 0);
		Map<String, String> params = new HashMap<String, String>();
		params.put("Token", token);
		// Numbers are sent as strings; for example, page 2 with size 100 becomes "2" and "100".
		params.put("PageIndex", pageIndex + "");
		params.put("PageSize", pageSize + "");
		requestProxy.sendRequestByProxy(params);
	}

	@Override
	public void initRequests() {
		super.initRequests();
		requestProxy = new RequestProxy<HospitalListResponse>(this,
				HospitalListResponse.class, URLs.getDbHospital(),
				"HospitalListActivity_cache_" + curPage,
				"get_hospital_list_request");
		// 超过3天
		requestProxy
				.setDiffSeconds(259200L);
		requestProxy.setResponseListener(new SimpleResponseListener<HospitalListResponse>(requestProxy) {

			@Override
			public void onResponseSuccess(final HospitalListResponse response) {
				super.onResponseSuccess(response);
				// The list, footer, pull mode and page counter are all changed inside this posted
				// Runnable.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						DialogUtils.hideProgressDialog(ChooseHospitalActivity.this);
						//从第一页开始,清空数据
						if(curPage==1){
							mDatas.clear();
						}
						for(HospitalEntity hospital : response.getHospitalList()){
							// Only entries whose code equals this value are kept, and every other
							// entry in the page is dropped.
							if("32010100".equals(hospital.getHosCode())){
								mDatas.add(hospital);
							}
						}
						if(!mDatas.isEmpty()){
							footView.setVisibility(View.VISIBLE);
						}else{
							footView.setVisibility(View.GONE);
						}

						mAdapter.notifyDataSetChanged();
						hos_listview.onRefreshComplete();
						
						int totalPageInt = 0;
						if (!StringUtils.isEmpty(response.getTotalPage())) {
							// An empty total leaves 0, so the list falls back to pull-down only; a
							// non-numeric value makes Integer.valueOf throw NumberFormatException.
							totalPageInt = Integer.valueOf(response.getTotalPage());
						}
						
						// Example: a total of "3" with curPage 1 gives BOTH, which enables
						// pull-up; once curPage is 3, 3 > 3 fails and only pull-down remains.
						if (totalPageInt > curPage) {//还有下一页
							hos_listview.setMode(PullToRefreshBase.Mode.BOTH);
						} else {//没有更多了
							hos_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						// Advanced only after the data is applied, so the next pull-up asks for
						// the following page.
						curPage++;
					}
				}, 0);
			}

			@Override
			public void onResponseError(String erroMessage) {
				// On error curPage is not advanced, so the next pull-up requests the same page
				// again; the dialog is hidden directly while the refresh end is posted.
				super.onResponseError(erroMessage);
				DialogUtils.hideProgressDialog(ChooseHospitalActivity.this);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						hos_listview.onRefreshComplete();
					}
				}, 0);
			}

			@Override
			public void onResponseLocal(final HospitalListResponse response) {
				super.onResponseLocal(response);
				// Cached data goes through the same steps as a network response, including
				// advancing curPage.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						DialogUtils.hideProgressDialog(ChooseHospitalActivity.this);
						//从第一页开始,清空数据
						if(curPage==1){
							mDatas.clear();
						}
						for(HospitalEntity hospital : response.getHospitalList()){
							if("32010100".equals(hospital.getHosCode())){
								mDatas.add(hospital);
							}
						}
						if(!mDatas.isEmpty()){
							footView.setVisibility(View.VISIBLE);
						}else{
							footView.setVisibility(View.GONE);
						}
						mAdapter.notifyDataSetChanged();
						hos_listview.onRefreshComplete();
						
						int totalPageInt = 0;
						if (!StringUtils.isEmpty(response.getTotalPage())) {
							totalPageInt = Integer.valueOf(response.getTotalPage());
						}
						if (totalPageInt > curPage) {//还有下一页
							hos_listview.setMode(PullToRefreshBase.Mode.BOTH);
						} else {//没有更多了
							hos_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						curPage++;
					}
				}, 0);
			}
		});
	}

	private class ChooseHospitalAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;
		private MyItemClickListener<HospitalEntity> mListener;// 监听器
		private List<HospitalEntity> mDatas;

		public ChooseHospitalAdapter(Activity activity,
				List<HospitalEntity> datas) {
			mDatas = datas;
			mContext = activity;
			inflater = activity.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public HospitalEntity getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position within mDatas.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row instead of reusing convertView, and binds a click
			// listener to that row's position.
			View view = inflater.inflate(R.layout.adapter_choose_hospital_list_item,
					null);
			((TextView) view.findViewById(R.id.tx_hosName)).setText(
					getItem(position).getHosName());

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks made before setOnItemClickListener is called do nothing.
					if (mListener != null) {
						mListener.onItemClick(getItem(position));
					}
				}
			});
			return view;
		}

		/**
		 * 设置监听器
		 * 
		 * @param listener
		 */
		public void setOnItemClickListener(MyItemClickListener<HospitalEntity> listener) {
			this.mListener = listener;
		}
	}
}
