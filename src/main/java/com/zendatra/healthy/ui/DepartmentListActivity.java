/*
 * Shows one hospital's departments in a pull-to-refresh list, loaded in pages through a proxy that
 * can answer from a local cache, with a paged grid of department tags above the list that filters
 * it. onCreate reads the hospital extras, builds the views, list and request in that order, and
 * then calls loadData. Both network and cached replies add to mDefaultDatas, rebuild the tag pages
 * through getDepTag and classifyDeps, reset the filter to "全部" and advance curPage. The list shows
 * mDatas, a filtered copy of mDefaultDatas that fillterTag rebuilds whenever the tag changes.
 */
package com.zendatra.healthy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.DepartmentEntity;
import com.zendatra.healthy.entity.response.DepartmentListResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.IPost;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.proxy.GetCacheHandler;
import com.zendatra.healthy.proxy.ProxyFactory;
import com.zendatra.healthy.ui.adapter.DepartmentAdapter;
import com.zendatra.healthy.ui.adapter.MyItemClickListener;
import com.zendatra.healthy.ui.widget.EmptyView;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.CacheUtil;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.StringUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class DepartmentListActivity extends BaseActivity{
	
    /**
     * Prefix of the cache keys, followed by "_" and the hospital code, and for a single saved page
     * also "_" and the page number.
     */
    public static final String DEPARTMENT_LIST_CACHE = "DepartmentActivity_cache";
	/**
	 * Rows the adapter shows; each call to fillterTag clears and refills it from mDefaultDatas.
	 */
	private List<DepartmentEntity> mDatas = new ArrayList<DepartmentEntity>();
	/**
	 * Every department loaded for this hospital so far, used as the source for each filter.
	 */
	private List<DepartmentEntity> mDefaultDatas = new ArrayList<DepartmentEntity>();
	private DepartmentAdapter mAdapter;
	private PullToRefreshListView plv_dep_listview;
	private BaseRequest<DepartmentListResponse> request;
	/**
	 * Asks for up to 1000 departments per page, so one request usually returns the whole hospital.
	 */
	private int pageSize = 1000;
	/**
	 * Next page to ask for; starts at 1 and goes up by one after each handled reply, network or
	 * cached.
	 */
	private int curPage = 1;
	private String hosCode = "";
	/**
	 * Stays empty here, so onCreate sends an empty Token.
	 */
	private String token = "";
	private String hosName;
	View empty_view;
	private GetCacheHandler<DepartmentListResponse> cacheHandler;
	private IPost requsetProxy;
	private boolean fromSite = false;
    
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_department_list);
	        hosCode = this.getIntent().getStringExtra("HosCode");
	        hosName = this.getIntent().getStringExtra("HosName");
			fromSite = this.getIntent().getBooleanExtra("from_site", false);
			initView();
			initList();
			// Must run after initView and initList, because the callbacks set up here use the list
			// view and the tag pager, and loadData needs requsetProxy.
			initRequest();
			showProgressDialog(true, "获取中...");
			loadData(1, pageSize,token);
	 }
    
    private void initRequest() {
    	// Posts sent through requsetProxy below reach this request, with cacheHandler placed in
    	// front of it.
    	request = new BaseRequest<DepartmentListResponse>(DepartmentListResponse.class,URLs.getDepartment());
        request.setOnResponse(new SimpleResponseListener<DepartmentListResponse>(this){
			@Override
			public void onResponseSuccess(DepartmentListResponse response) {
				super.onResponseSuccess(response);
				hideProgressDialog();
				// Tag pages are built from this reply's departments only, before the lists are
				// changed.
				getDepTag(response.getDepartmentList());
				int totalPage = 0;
				if(!StringUtils.isEmpty(response.getTotalPage())){
					// An empty or missing TotalPage counts as 0, so the list then only allows
					// pull-down.
					totalPage = Integer.valueOf(response.getTotalPage());
				}
				// On a first page, stored pages for this hospital are removed and both lists are
				// emptied, so a reload replaces data instead of adding to it.
				if(curPage == 1){
					CacheUtil.getInstance(DepartmentListActivity.this).clearTypeCacheFolder(getFilesDir(), System.currentTimeMillis(), DEPARTMENT_LIST_CACHE + "_" + hosCode);
					mDatas.clear();
					mDefaultDatas.clear();
				}
				// Pull-up stays on only while pages remain; for example totalPage 3 with curPage 1
				// gives BOTH, and with curPage 3 gives PULL_FROM_START.
				if (totalPage > curPage) {
					plv_dep_listview.setMode(Mode.BOTH);
				} else{
					plv_dep_listview.onRefreshComplete();
					plv_dep_listview.setMode(Mode.PULL_FROM_START);
				}
		    	// The key uses curPage before the increment below, so the reply is stored under
		    	// the page it answered.
		    	CacheUtil.getInstance(DepartmentListActivity.this).saveObject(response, DEPARTMENT_LIST_CACHE + "_" + hosCode + "_" + curPage);
				mDatas.addAll(response.getDepartmentList());
				mDefaultDatas.addAll(response.getDepartmentList());
				// An empty reply swaps the "loading" placeholder for a "no departments"
				// placeholder; the old view is first detached from its parent before the new one
				// is set.
				if (response.getDepartmentList().size() == 0) {
					((ViewGroup) empty_view.getParent()).removeView(empty_view);
					empty_view = EmptyView.getInstance(getLayoutInflater(),"该医院暂无科室信息", R.drawable.no_dep);
					plv_dep_listview.setEmptyView(empty_view);
				}
				// Rebuilds mDatas from mDefaultDatas with no filter, which matches the "全部" tag
				// that getDepTag marked as focused.
				fillterTag("全部");
				mAdapter.notifyDataSetChanged();
				// Ends the refresh indicator through the message queue instead of directly.
				udpateUIHandler.sendEmptyMessageDelayed(0, 0);
				curPage++;
				// 更新科室列表请求时间
				updateLastRequestTime("get_department_list_request_" + hosCode);
			}

			@Override
			public void onResponseError(String erroMessage) {
				super.onResponseError(erroMessage);
				hideProgressDialog();
				// A failed request keeps the lists as they were and only stops the dialog and the
				// refresh indicator.
				udpateUIHandler.sendEmptyMessageDelayed(0, 0);
			}

			@Override
			public void onResponseLocal(final DepartmentListResponse response) {
				super.onResponseLocal(response);
				// Does the same list work as a network reply, but neither clears the lists nor
				// saves to the cache.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						hideProgressDialog();
						getDepTag(response.getDepartmentList());
						mDatas.addAll(response.getDepartmentList());
						mDefaultDatas.addAll(response.getDepartmentList());
						if (response.getDepartmentList().size() == 0) {
							((ViewGroup) empty_view.getParent()).removeView(empty_view);
							empty_view = EmptyView.getInstance(getLayoutInflater(),"该医院暂无科室信息", R.drawable.no_dep);
							plv_dep_listview.setEmptyView(empty_view);
						}
						fillterTag("全部");
						mAdapter.notifyDataSetChanged();
						plv_dep_listview.onRefreshComplete();
						
						int totalPage = 0;
						if (!StringUtils.isEmpty(response.getTotalPage())) {
							totalPage = Integer.valueOf(response.getTotalPage());
						}
						if (totalPage > curPage) {
							plv_dep_listview.setMode(Mode.BOTH);
						} else {
							plv_dep_listview.setMode(Mode.PULL_FROM_START);
						}
						curPage++;
					}
					
				}, 0);
			}
        });
        // The first cache key is built with curPage still 1; the pull handlers and loadData change
        // it later.
        cacheHandler = new GetCacheHandler<DepartmentListResponse>(request,DEPARTMENT_LIST_CACHE + "_" + hosCode + "_" + curPage,this);
        requsetProxy = (IPost) ProxyFactory.create(request, cacheHandler);
	}
    
	/**
	 * Splits each department's comma-separated tag string, strips spaces and keeps the first copy
	 * of each tag, in order of first appearance. For example, "内科, 外科" and "外科" give 内科 and 外科,
	 * and then "全部" is put first with focus.
	 */
	protected void getDepTag(List<DepartmentEntity> departmentList) {
		allDepTagList.clear();
		HashSet<String> tagSet = new HashSet<String>();
		for (DepartmentEntity entity : departmentList) {
			String[] tags = entity.getDepTag().split(",");
			for (String s : tags) {
				String tagitem = s.replaceAll(" ", "");
				if (!StringUtils.isEmpty(tagitem) && tagSet.add(tagitem)) {
					TagStatus status = new TagStatus();
					status.tag_name = tagitem;
					allDepTagList.add(status);
				}
			}
		}
		// With no tags at all, the tag area is hidden and no "全部" entry is added.
		if (allDepTagList.size() > 0) {
			TagStatus status = new TagStatus();
			status.tag_name = "全部";
			status.focused = true;
			allDepTagList.add(0, status);
			findViewById(R.id.deps_pager).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.deps_pager).setVisibility(View.GONE);
		}
		classifyDeps();
	}

	private void initView() {
		this.setBackHomeEnable(true);
		// Opening from the hospital site hides the link back to the hospital details.
		if (fromSite) {
			findViewById(R.id.hos_detail_lay).setVisibility(View.GONE);
		} else {
			findViewById(R.id.hos_detail_lay).setVisibility(View.VISIBLE);
		}
		((TextView)findViewById(R.id.tx_addtitle)).setText("查看医院详情");
		findViewById(R.id.lay_details).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,HospitalMicroSite.class);
				intent.putExtra("HosCode", hosCode);
				intent.putExtra("HosName", hosName);
				mContext.startActivity(intent);
			}
		});
		this.setTitleName(hosName);
		inflater = getActivity().getLayoutInflater();
		dep_view_pager = (ViewPager) findViewById(R.id.dep_view_pager);
		// The pager height from the layout is kept so classifyDeps can restore it after shrinking.
		mPagerHeight = dep_view_pager.getLayoutParams().height;
		mDepPagerAdapter = new DepPagerAdapter();
		dep_view_pager.setAdapter(mDepPagerAdapter);
		mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mCirclePageIndicator.setRadius(DensityUtil.dip2px(getActivity(), 3));
		mCirclePageIndicator.setViewPager(dep_view_pager);
	}

	CirclePageIndicator mCirclePageIndicator;
	DepPagerAdapter mDepPagerAdapter;
	private ViewPager dep_view_pager;
	private int mPagerHeight;

	
	/**
	 * Matches by substring of a department's raw tag string; for example, tag "内科" matches
	 * "内科,外科". An empty name is treated like "全部".
	 */
	private void fillterTag(String tag_name) {
		fillterTag = tag_name;
		mDatas.clear();
		if ("全部".equals(tag_name) || StringUtils.isEmpty(tag_name)) {
			mDatas.addAll(mDefaultDatas);
		} else {
			for (DepartmentEntity entity : mDefaultDatas) {
				if (entity.getDepTag().contains(tag_name)) {
					mDatas.add(entity);
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	private void initList() {
		// Receives the value of fillterTag at this moment, which is "全部" because field
		// initialisers run before onCreate.
		mAdapter = new DepartmentAdapter(this, mDatas, hosCode,hosName,fromSite, fillterTag);
		mAdapter.setOnItemClickListener(new MyItemClickListener<DepartmentEntity>() {

			@Override
			public void onItemClick(DepartmentEntity t) {
				UmengAnalysis.PreOrderDocListEnter(getActivity());
				Intent intent = new Intent(DepartmentListActivity.this,DoctorListActivity.class);
				intent.putExtra("HosCode", hosCode);
				intent.putExtra("DepId", t.getDepId());
				intent.putExtra("HosName",hosName);
				intent.putExtra("DepName", t.getDepName());
				intent.putExtra("from_home", getIntent()
						.getBooleanExtra("from_home", false));
				startActivity(intent);

			}

		});
		plv_dep_listview = (PullToRefreshListView) findViewById(R.id.plv_hospital);
		plv_dep_listview.setAdapter(mAdapter);
		// 下拉刷新与上拉加载更多
		plv_dep_listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Logger.e("下拉刷新","");
				if (request != null) {
					request.cancel();
				}
				// The old pages and adapters are dropped before reloading.
				group_lists.clear();
				mGridViews.clear();
				mGridViewsBaseAdapters.clear();
				// An empty key is set for the first page instead of the key of a single page.
				cacheHandler.setmCacheKey("");
				curPage = 1;
				loadData(1, pageSize,"");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Logger.e("上拉加载更多","");
				if (request != null) {
					request.cancel();
				}
				// Points the cache at the next page before it is requested, so a stored copy of
				// that page can answer.
				cacheHandler.setmCacheKey(DEPARTMENT_LIST_CACHE + "_" + hosCode + "_" + curPage);
				loadData(curPage, pageSize,"");
			}
		});
		empty_view = EmptyView.getInstance(getLayoutInflater(),"正在加载中...", R.drawable.no_dep);
		plv_dep_listview.setEmptyView(empty_view);
	}

	/**
	 * Its only job is to end the pull-to-refresh animation once the message is handled.
	 */
	private Handler udpateUIHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			plv_dep_listview.onRefreshComplete();
		}

	};
	private LayoutInflater inflater;
	private void loadData(int pageIndex, int pageSize, String token) {
		// Once 72 × 60 × 60 = 259200 seconds have passed since the last recorded request for this
		// hospital, any load becomes a first-page load with an empty cache key, even on pull-up.
		if(needRequestFromNetWork("get_department_list_request_" + hosCode, 72 * 60 * 60 )){  // 先判断是否能够从网络中请求数据，第二个参数表示时间，单位为s
			cacheHandler.setmCacheKey("");
			curPage = 1;
			pageIndex = 1;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("Token", token);
		params.put("PageIndex", pageIndex+"");
		params.put("PageSize", pageSize+"");
		params.put("HosCode", hosCode);
		// Sends through the proxy, so the reply reaches the listener in initRequest either as a
		// network success or as a cached local response.
		requsetProxy.post(params);
	}
	
	/**
	 * Shows the prebuilt GridViews in mGridViews, one page for each group of tags; views are added
	 * and removed, never created here.
	 */
	private class DepPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mGridViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mGridViews.get(position));
			return mGridViews.get(position);
		}

	}

	ArrayList<DepGroup> group_lists = new ArrayList<DepGroup>();

	/**
	 * Number of tags on each pager page.
	 */
	private static int DEP_COUNT = 8;
	private ArrayList<TagStatus> allDepTagList = new ArrayList<DepartmentListActivity.TagStatus>();

	/**
	 * Sizes the pager, then splits allDepTagList into pages of DEP_COUNT tags, each shown in its
	 * own GridView with its own adapter.
	 */
	private void classifyDeps() {
		
		int size = allDepTagList.size();


		// Fewer than 5 tags gets a 40dp pager and no page dots; otherwise the original layout
		// height and the dots come back.
		if (size < 5) {
			LayoutParams param = (FrameLayout.LayoutParams) dep_view_pager.getLayoutParams();
			param.height = DensityUtil.dip2px(getActivity(), 40);
			dep_view_pager.setLayoutParams(param);
			mCirclePageIndicator.setVisibility(View.GONE);
		} else {
			LayoutParams param = (FrameLayout.LayoutParams) dep_view_pager.getLayoutParams();
			param.height = mPagerHeight;
			dep_view_pager.setLayoutParams(param);
			mCirclePageIndicator.setVisibility(View.VISIBLE);
		}

		int group_size = 0;
		// Rounds up: 17 tags give 2.125 and so 3 pages of 8, 8 and 1; 16 tags give exactly 2; 0
		// tags give no pages.
		double group_size_d = size / (double) DEP_COUNT;

		if (group_size_d == (int) group_size_d) {
			group_size = (int) group_size_d;
		} else {
			group_size = ((int) group_size_d) + 1;
		}
		// Cleared here as well as on pull-down, so each call replaces the pages instead of adding
		// to them.
		group_lists.clear();
		mGridViews.clear();
		mGridViewsBaseAdapters.clear();
		for (int i = 0; i < group_size; i++) {
			DepGroup group = new DepGroup();
			for (int j = 0; j < DEP_COUNT; j++) {
				if ((i * DEP_COUNT + j) < size) {
					group.dep_tag_status.add(allDepTagList.get(i * DEP_COUNT + j));
				}
			}
			group_lists.add(group);
		}

		for (final DepGroup depGroup : group_lists) {
			final ArrayList<TagStatus> deps = depGroup.dep_tag_status;
			GridView mGridView = (GridView) getLayoutInflater().inflate(R.layout.adapter_dep_gridview_item, null);
			BaseAdapter mGridViewAdapter = new BaseAdapter() {

				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					final TagStatus status = getItem(position);
					// Inflates a new item view on each call and does not reuse convertView.
					View view = inflater.inflate(R.layout.adapter_tag_item, null);
					TextView txt = (TextView) view.findViewById(R.id.tag_txt);
					txt.setText(status.tag_name);
					if (status.focused) {
						txt.setTextColor(getResources().getColor(R.color.public_main_color));
					} else {
						txt.setTextColor(getResources().getColor(R.color.black));
					}
					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Clicking the focused tag does nothing. Any other tag moves focus to
							// every entry with the same name on all pages, filters the list, and
							// redraws every grid.
							if (!status.focused) {
								for (DepGroup tag : group_lists) {
									for (TagStatus status2 : tag.dep_tag_status) {
										if (status2.tag_name.equals(status.tag_name)) {
											status2.focused = true;
										} else {
											status2.focused = false;
										}
									}
								}
								fillterTag(status.tag_name);
								for (BaseAdapter adapter : mGridViewsBaseAdapters) {
									adapter.notifyDataSetChanged();
								}
							}
						}
					});
					return view;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public TagStatus getItem(int position) {
					return deps.get(position);
				}

				@Override
				public int getCount() {
					return deps.size();
				}
			};
			mGridViewsBaseAdapters.add(mGridViewAdapter);
			mGridView.setAdapter(mGridViewAdapter);
			mGridViews.add(mGridView);
		}
		// A new adapter is set on the pager so it rebuilds its pages from the new mGridViews.
		mDepPagerAdapter = new DepPagerAdapter();
		dep_view_pager.setAdapter(mDepPagerAdapter);

	}

	ArrayList<GridView> mGridViews = new ArrayList<GridView>();
	ArrayList<BaseAdapter> mGridViewsBaseAdapters = new ArrayList<BaseAdapter>();
	/**
	 * Current filter tag; starts as "全部", which means no filter.
	 */
	String fillterTag = "全部";

	/**
	 * One tag and whether it is the selected one; the selected tag is drawn in the main colour.
	 */
	private class TagStatus {
		private String tag_name;
		private boolean focused = false;
	}

	/**
	 * Holds the tags shown on one pager page, at most DEP_COUNT of them.
	 */
	private class DepGroup {
		public ArrayList<TagStatus> dep_tag_status = new ArrayList<TagStatus>();
	}
    
    
}
