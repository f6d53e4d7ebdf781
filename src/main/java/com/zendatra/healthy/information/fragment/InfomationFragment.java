/*
 * Shows a paged list of health information items for one category, filled first from the local
 * database and then refreshed from a network request. onCreate derives the category from the
 * "infoType" argument, and onActivityCreated binds the views, builds the request and loads page 1
 * once per instance. loadData puts the cached big item and the cached page in the list, then posts
 * a JSON request. On success, page 1 is written through the DAO and the list is rebuilt from the
 * database, while later pages append the network items directly. curPage is shared by the pull
 * listeners and the success handler, which advances it and turns pull-up loading on or off by
 * TotalPage.
 */
package com.zendatra.healthy.information.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.information.InfoDetailContentActivity;
import com.zendatra.healthy.information.adapter.HealthInformationAdapter;
import com.zendatra.healthy.information.dao.HealthInfoDao;
import com.zendatra.healthy.information.entity.InfomationEntity;
import com.zendatra.healthy.information.response.InfomationResponse;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Category and cache key come from the info type that the constructor puts in the fragment
 * arguments, so a fragment that the fragment manager restores keeps them.
 */
public class InfomationFragment extends Fragment {

	private PullToRefreshListView information_plv;
	private Context mContext;
	private HealthInformationAdapter adapter;

	/**
	 * Backing list for the adapter; it is changed in place and the adapter notified, and item
	 * clicks index into it by position.
	 */
	private List<InfomationEntity> infomationEntities = new ArrayList<InfomationEntity>();
	private BaseRequest<InfomationResponse> baseRequest;
	public static final String INFORMATION_ALL_LIST_CACHE = "HealthInfomation_cache_";
	/**
	 * Replaced in onCreate with the infoType suffix, so infoType 3 gives
	 * "HealthInfomation_cache_3".
	 */
	private String INFORMATION_LIST_CACHE = "HealthInfomation_cache_1";
	/**
	 * curPage is the page the next request asks for, because every successful response increments
	 * it.
	 */
	private int curPage = 1, pageSize = 30;
	/**
	 * Default only; onCreate replaces it, so infoType 2 becomes "index2".
	 */
	private String category = "index1";

	private HealthInfoDao healthInfoDao;

	private View mView;
	private LinearLayout show_loading;
	private ImageView iv_loading;
	private TextView tx_loading_hint;
	private Animation loadAnim;

	/**
	 * onActivityCreated can run again on the same instance when its view is recreated; this flag
	 * limits the automatic first load to one.
	 */
	private boolean isFirstIn = true;
	private List<InfomationEntity> localEntities = new ArrayList<InfomationEntity>();

	public InfomationFragment(int infoType) {
		Bundle args = new Bundle();
		args.putInt("infoType", infoType);
		setArguments(args);
	}

	/**
	 * The fragment manager recreates fragments through this no-argument constructor and restores
	 * the saved arguments.
	 */
	public InfomationFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires an arguments bundle; if "infoType" is absent, getInt yields 0 and the category
		// becomes "index0".
		int infoType = getArguments().getInt("infoType");
		category = "index" + infoType;
		INFORMATION_LIST_CACHE = "HealthInfomation_cache_" + infoType;
		mContext = getActivity();
		healthInfoDao = new HealthInfoDao(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_info_item, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		loadAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.load_progressdialog); // loading动画

		findView();
		initBaseRequest();
		if (isFirstIn) {
			isFirstIn = false;
			curPage = 1;
			loadData();
		}
	}

	private void findView() {
		show_loading = (LinearLayout) mView.findViewById(R.id.show_loading);
		iv_loading = (ImageView) mView.findViewById(R.id.iv_loading);
		show_loading.setVisibility(View.GONE);
		tx_loading_hint = (TextView) mView.findViewById(R.id.tx_loading_hint);
		tx_loading_hint.setText("卖力加载中...");

		information_plv = (PullToRefreshListView) mView
				.findViewById(R.id.information_plv);
		adapter = new HealthInformationAdapter(mContext, infomationEntities,
				new InfoItemClickListener());
		information_plv.setAdapter(adapter);
		information_plv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新
						Logger.e("下拉刷新", "");
						// Pull-down starts over at page 1 through the cache-first path.
						curPage = 1;
						loadData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Logger.e("上拉加载更多", "");
						// curPage has already been advanced past the last loaded page. The empty
						// time string means LastReqDate is left out.
						loadData(curPage, pageSize, category, "");
					}
				});
	}

	private void loadData() {
		// An empty result means nothing is cached for this category, so the cache step is skipped
		// and the request goes out without LastReqDate.
		String timeStr = healthInfoDao.queryNewestTimeByType(category);
		localEntities.clear();
		if (!StringUtils.isEmpty(timeStr)) {
			// 从数据库，查询，首先查询大图，
			localEntities
					.add(healthInfoDao.queryBigInfomationByType(category));
			// The big item goes first, then the stored rows of the current page, matching the
			// order the success handler builds.
			localEntities.addAll(healthInfoDao.queryInfomationByPage(curPage,
					category));

			infomationEntities.clear();
			infomationEntities.addAll(localEntities);
		}

		// 网络获取刷新数据；
		loadData(curPage, pageSize, category, timeStr);
	}

	private void loadData(int pageIndex, int pageSize, String type,
			String timeStr) {
		// The loading overlay shown here is hidden again in both response callbacks.
		iv_loading.startAnimation(loadAnim);
		show_loading.setVisibility(View.VISIBLE);
		Map<String, String> params = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			json.put("Category", type);
			json.put("PageIndex", pageIndex + "");
			json.put("PageSize", pageSize + "");
			if (!StringUtils.isEmpty(timeStr)) {
				json.put("LastReqDate", timeStr);
			}
			// The whole JSON object travels as a single form parameter "P", with numbers sent as
			// strings.
			params.put("P", json.toString());
			baseRequest.post(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initBaseRequest() {
		baseRequest = new BaseRequest<InfomationResponse>(
				InfomationResponse.class, URLs.getGetInfomation());
		baseRequest
				.setOnResponse(new SimpleResponseListener<InfomationResponse>(
						mContext) {
					@Override
					public void onResponseSuccess(
							final InfomationResponse response) {
						super.onResponseSuccess(response);
						// A zero delay still queues the UI work as a message on the current
						// thread's looper rather than running it inline.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								iv_loading.clearAnimation();
								show_loading.setVisibility(View.GONE);

								// Page 1 replaces the list contents; any later page only appends.
								if (curPage == 1) {
									if (response.getBigInfos() != null
											&& response.getBigInfos().size() > 0) {
										infomationEntities.clear();
										InfomationEntity infomationEntity = response
												.getBigInfos().get(0);
										// Marks the entry as the big item before it is stored.
										infomationEntity.setBigImg("1");
										infomationEntities.add(0,
												infomationEntity);

										// 删除本地数据库老数据
										healthInfoDao
												.delOldBigInfomationBytype(category);
										healthInfoDao
												.insertOrUpdateHealthInfomation(
														infomationEntities,
														category);
									}

									if (response.getSmallInfos() != null
											&& response.getSmallInfos().size() > 0) {

										healthInfoDao
												.insertOrUpdateHealthInfomation(
														response.getSmallInfos(),
														category);
									}
									// The list is rebuilt from the database, so page 1 shows the
									// merged stored rows rather than only what this response held.
									infomationEntities.clear();
									infomationEntities
											.add(healthInfoDao
													.queryBigInfomationByType(category));
									infomationEntities
											.addAll(healthInfoDao
													.queryInfomationByPage(
															curPage, category));
								} else {
									if (response.getSmallInfos() != null
											&& response.getSmallInfos().size() > 0) {

										infomationEntities.addAll(response
												.getSmallInfos());
									}
								}
								adapter.notifyDataSetChanged();
								information_plv.onRefreshComplete();

								// An empty TotalPage counts as 0. With TotalPage "3" and curPage
								// 1, the mode is BOTH; once curPage reaches 3, it is
								// PULL_FROM_START, which disables pull-up loading.
								int totalPage = 0;
								if (!StringUtils.isEmpty(response
										.getTotalPage())) {
									totalPage = Integer.valueOf(response
											.getTotalPage());
								}
								if (totalPage > curPage) {
									information_plv
											.setMode(PullToRefreshBase.Mode.BOTH);
								} else {
									information_plv
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
								// Advanced only on success, so a failed request is retried at the
								// same page by the next pull-up.
								curPage++;
							}
						}, 0);

					}

					@Override
					public void onResponseError(String errorMessage) {
						super.onResponseError(errorMessage);
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								iv_loading.clearAnimation();
								show_loading.setVisibility(View.GONE);
								// On error the current list is kept; only the indicators stop.
								adapter.notifyDataSetChanged();
								information_plv.onRefreshComplete();
							}
						}, 0);
					}
				});
	}

	/**
	 * 点击条目跳转详情界面监听
	 * 
	 */
	private class InfoItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The position comes from the clicked view's tag and must match an index in
			// infomationEntities.
			int position = (Integer) v.getTag();
			Intent intent = new Intent(mContext, InfoDetailContentActivity.class);
			intent.putExtra("InfomationEntity", (Serializable)infomationEntities.get(position));
			startActivity(intent);
		}
	}
}
