/*
 * Shows the hospital step of the booking flow as a pull-to-refresh list and opens the department
 * list for the hospital a user taps. onCreate builds the adapter and pull listeners, then the
 * request, then asks for page 1. The request is posted through a proxy built from it and a
 * GetCacheHandler. Its listener merges each page into mDatas and mDefaultDatas, sorts both, and
 * saves the response under a per-page cache key. curPage is shared by the pull listeners, loadData
 * and the callbacks: pull-up advances it, pull-down or a stale last-request time resets it to 1,
 * and a failed request moves it back.
 */
package com.zendatra.healthy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.HospitalEntity;
import com.zendatra.healthy.entity.response.HospitalListResponse;
import com.zendatra.healthy.fragment.HospitalsFragment;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.IPost;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.proxy.GetCacheHandler;
import com.zendatra.healthy.proxy.ProxyFactory;
import com.zendatra.healthy.ui.adapter.HospitalAdapter;
import com.zendatra.healthy.ui.adapter.MyItemClickListener;
import com.zendatra.healthy.ui.widget.EmptyView;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.CacheUtil;
import com.zendatra.healthy.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预约流程中-医院列表
 */

public class HospitalListActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Prefix for cache keys: each page is saved as this plus "_" and the page number, e.g.
     * "HospitalListActivity_cache_2", and cached files of this type are cleared when a page-1
     * reply succeeds.
     */
    public static final String HOSPITAL_LIST_CACHE = "HospitalListActivity_cache";
    /**
     * Static, so it outlives any one instance; onCreate resets it to 1.
     */
    public static int currentTab = 1;
    View empty_view;
    private PullToRefreshListView plvHospital;
    private HospitalAdapter mAdapter;
    /**
     * Backing list of the adapter, which reads it directly, so changes appear only after
     * notifyDataSetChanged.
     */
    private List<HospitalEntity> mDatas = new ArrayList<HospitalEntity>();
    /**
     * Kept in step with mDatas: every clear and add is done to both, and sortListByDefault sorts
     * both.
     */
    private List<HospitalEntity> mDefaultDatas = new ArrayList<HospitalEntity>();
    private int pageSize = 100;
    /**
     * Page last requested, starting at 1; changed by the pull listeners, loadData and
     * onResponseError.
     */
    private int curPage = 1;
    private String token = "";
    private BaseRequest<HospitalListResponse> request_hos_list;
    private IPost requsetProxy;
    /**
     * 刷新数据界面handler
     */
    private Handler udpateUIHandler = new Handler() {
        // Callbacks post an empty message with zero delay, so the pull animation ends on a later
        // turn of the main looper rather than inside the callback.
        public void handleMessage(Message msg) {
            plvHospital.onRefreshComplete();
        };
    };

    float accuracy = 0;
    /**
     * Cache handler wrapped around request_hos_list; its key is moved to the page being loaded
     * before each pull-up.
     */
    private GetCacheHandler<HospitalListResponse> cacheHandler;

    /**
     * @title 医院列表
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentTab = 1;
        curPage = 1;
        setContentView(R.layout.activity_hospital_list);
        setTitleName("选择医院");
        // Order matters: initList sets plvHospital and mAdapter, which the callbacks use, and
        // initRequest creates cacheHandler and requsetProxy, which refreshAction needs.
        initList();
        initRequest();
        refreshAction();
    }

    private void initRequest() {
        request_hos_list = new BaseRequest<HospitalListResponse>(HospitalListResponse.class, URLs.getDbHospital());
        request_hos_list.setOnResponse(new SimpleResponseListener<HospitalListResponse>(this) {
            @Override
            public void onResponseSuccess(final HospitalListResponse response) {
                super.onResponseSuccess(response);

                // totalPage stays 0 when the reply's value is empty, which leaves only
                // pull-from-start. Example: totalPage "3" with curPage 1 gives 3 > 1 and
                // Mode.BOTH; at curPage 3 it gives PULL_FROM_START.
                int totalPage = 0;
                if (!StringUtils.isEmpty(response.getTotalPage())) {
                    totalPage = Integer.valueOf(response.getTotalPage());
                }
                // A first page replaces everything: cached pages of this type and both lists are
                // dropped before the new rows go in, so a refresh does not duplicate rows.
                if (curPage == 1) {
                    CacheUtil.getInstance(HospitalListActivity.this).clearTypeCacheFolder(getFilesDir(), System.currentTimeMillis(),
                            HOSPITAL_LIST_CACHE);
                    mDatas.clear();
                    mDefaultDatas.clear();
                }
                mDatas.addAll(response.getHospitalList());
                mDefaultDatas.addAll(response.getHospitalList());
                sortListByDefault();
                HospitalListActivity.this.hideProgressDialog();
                if (totalPage > curPage) {
                    plvHospital.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    plvHospital.onRefreshComplete();
                    plvHospital.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }

                // Saved under the current page's key, e.g. "HospitalListActivity_cache_1" for the
                // first page.
                CacheUtil.getInstance(HospitalListActivity.this).saveObject(response, HospitalListActivity.HOSPITAL_LIST_CACHE + "_" + curPage);
                mAdapter.notifyDataSetChanged();
                udpateUIHandler.sendEmptyMessageDelayed(0, 0);
                // With no rows, the loading placeholder is removed from its parent and replaced by
                // one with a network-check message.
                if (mDatas.size() == 0) {
                    ((ViewGroup) empty_view.getParent()).removeView(empty_view);
                    empty_view = EmptyView.getInstance(getLayoutInflater(), "请检查网络连接", R.drawable.no_hospital);
                    plvHospital.setEmptyView(empty_view);
                }
                // Records the request time under the same key that loadData passes to
                // needRequestFromNetWork.
                updateLastRequestTime("get_hospital_list_request");
            }

            @Override
            public void onResponseError(String erroMessage) {
                super.onResponseError(erroMessage);
                // Undoes the advance made by pull-up, so the next pull-up asks for the same page
                // again: a failure on page 2 leaves curPage at 1, and the next pull-up returns it
                // to 2. Page 1 never goes below 1.
                if (curPage > 1) {
                    curPage--;
                }
                HospitalListActivity.this.hideProgressDialog();
                udpateUIHandler.sendEmptyMessageDelayed(0, 0);
                ((ViewGroup) empty_view.getParent()).removeView(empty_view);
                // On any error the placeholder switches to the network-check message, even if rows
                // are already loaded.
                empty_view = EmptyView.getInstance(getLayoutInflater(), "请检查网络连接", R.drawable.no_hospital);
                plvHospital.setEmptyView(empty_view);
            }

            @Override
            public void onResponseLocal(final HospitalListResponse response) {
                super.onResponseLocal(response);
                // Cached data is applied in a Runnable posted to mHandler; unlike
                // onResponseSuccess it does not clear the lists first or write the cache.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mDatas.addAll(response.getHospitalList());
                        mDefaultDatas.addAll(response.getHospitalList());
                        Logger.e("HOS_LIST_PAGE", "local " + response.getTotalPage());
                        // 需要排序判断
                        sortListByDefault();
                        HospitalListActivity.this.hideProgressDialog();
                        mAdapter.notifyDataSetChanged();
                        plvHospital.onRefreshComplete();
                        int totalPage = 0;
                        if (!StringUtils.isEmpty(response.getTotalPage())) {
                            totalPage = Integer.valueOf(response.getTotalPage());
                        }
                        if (totalPage > curPage) {
                            plvHospital.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            plvHospital.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        if (mDatas.size() == 0) {
                            ((ViewGroup) empty_view.getParent()).removeView(empty_view);
                            empty_view = EmptyView.getInstance(getLayoutInflater(), "请检查网络连接", R.drawable.no_hospital);
                            plvHospital.setEmptyView(empty_view);
                        }
                    }
                }, 0);
            }
        });
        // The first key uses curPage, which onCreate has just set to 1.
        cacheHandler = new GetCacheHandler<HospitalListResponse>(request_hos_list, HOSPITAL_LIST_CACHE + "_" + curPage, this);
        // loadData posts through this proxy, built from the request and cacheHandler, rather than
        // through request_hos_list itself.
        requsetProxy = (IPost) ProxyFactory.create(request_hos_list, cacheHandler);
    }

    /**
     * Both lists are sorted with the same comparator so they keep the same order.
     */
    public void sortListByDefault() {
        Collections.sort(mDefaultDatas, new HospitalsFragment.SortByDefault());
        Collections.sort(mDatas, new HospitalsFragment.SortByDefault());
    }

    protected void onStart() {
        super.onStart();
    }

    /**
     * Sorts the given list in place by SortByHosFlag and returns that same list object.
     */
    protected Collection<? extends HospitalEntity> sortListByPopular(List<HospitalEntity> list) {
        Collections.sort(list, new SortByHosFlag());
        return list;
    }

    private void initList() {
        mAdapter = new HospitalAdapter(this, mDatas);
        // A tap records the hospital through addHotFlag, then opens DepartmentListActivity with
        // its code and name, passing on this activity's from_home flag (false if it is absent).
        mAdapter.setOnItemClickListener(new MyItemClickListener<HospitalEntity>() {
            @Override
            public void onItemClick(HospitalEntity t) {
                UmengAnalysis.PreOrderRoomListEnter(getActivity());


                addHotFlag(t.getHosCode());
                Intent intent = new Intent(HospitalListActivity.this, DepartmentListActivity.class);
                intent.putExtra("HosCode", t.getHosCode());
                intent.putExtra("HosName", t.getHosName());
                intent.putExtra("from_home", getIntent().getBooleanExtra("from_home", false));
                startActivity(intent);
            }
        });

        plvHospital = (PullToRefreshListView) findViewById(R.id.plv_hospital);
        plvHospital.setAdapter(mAdapter);
        plvHospital.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Logger.e("下拉刷新", "");
                refreshAction();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Logger.e("上拉加载更多", "");

                // The running request is cancelled first; then curPage advances and the cache key
                // moves to that page, e.g. from "_1" to "_2", before loading.
                if (request_hos_list != null) {
                    request_hos_list.cancel();
                }
                curPage++;
                cacheHandler.setmCacheKey(HOSPITAL_LIST_CACHE + "_" + curPage);
                loadData(curPage, pageSize, token);
            }
        });

        // Placeholder for the empty list until a callback replaces it.
        empty_view = EmptyView.getInstance(getLayoutInflater(), "正在加载中...", R.drawable.no_hospital);
        plvHospital.setEmptyView(empty_view);

    }

    /**
     * Cancels any running request and restarts at page 1; cacheHandler must already exist, so this
     * runs only after initRequest.
     */
    private void refreshAction() {
        if (request_hos_list != null) {
            request_hos_list.cancel();
        }
        cacheHandler.setmCacheKey("");
        curPage = 1;
        loadData(curPage, pageSize, token);
    }

    private void loadData(int pageIndex, int pageSize, String token) {
        showProgressDialog(true, "获取中...");


        // When needRequestFromNetWork reports the last request as too old (3*24*60*60 = 259200,
        // three days in seconds), the load is forced back to page 1 whatever page was asked for,
        // so a pull-up then fetches page 1 again.
        if (needRequestFromNetWork("get_hospital_list_request", 3 * 24 * 60 * 60)) {
            cacheHandler.setmCacheKey("");
            curPage = 1;
            pageIndex = 1;
        }

        // PageSize is 100, and Token is the token field.
        Map<String, String> params = new HashMap<String, String>();
        params.put("Token", token);
        params.put("PageIndex", pageIndex + "");
        params.put("PageSize", pageSize + "");
        requsetProxy.post(params);
    }

    @Override
    public void onClick(View v) {

    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Orders hospitals by hot flag, highest first, with a null flag counted as 0. Example: flags
     * "5" and "2" give 2 - 5 = -3, so the "5" hospital comes first.
     */
    public class SortByHosFlag implements Comparator<HospitalEntity> {

        @Override
        public int compare(HospitalEntity he1, HospitalEntity he2) {

            int hos_type_1 = Integer.parseInt(he1.getHotFlag() == null ? "0" : he1.getHotFlag());
            int hos_type_2 = Integer.parseInt(he2.getHotFlag() == null ? "0" : he2.getHotFlag());

            return hos_type_2 - hos_type_1;
        }
    }
}
