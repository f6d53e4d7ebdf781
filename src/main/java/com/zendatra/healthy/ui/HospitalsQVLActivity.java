/*
 * Shows hospitals in a pull-to-refresh list and opens a hospital's micro site when a row is
 * tapped, counting each tap in shared preferences. onCreate finds the list, binds the adapter and
 * pull listeners, creates the RequestProxy, then loads the first page. Here curPage holds the next
 * page to fetch: each success or cached reply advances it, pull-down clears the cache files and
 * resets it to 1, and pull-up fetches whatever it holds. Replies are applied to mDatas and
 * mDefaultDatas in Runnables posted to mHandler, then sorted with SortByDefault.
 */
package com.zendatra.healthy.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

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
import com.zendatra.healthy.ui.adapter.HospitalNavigationAdapter;
import com.zendatra.healthy.ui.adapter.MyItemClickListener;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 医院列表
 */

public class HospitalsQVLActivity extends BaseActivity {
    /**
     * Same prefix string as HospitalListActivity's constant; keys are this plus "_" and a page
     * number.
     */
    public static final String HOSPITAL_LIST_CACHE = "HospitalListActivity_cache";
    public Handler mHandler = new Handler();
    private HospitalNavigationAdapter mAdapter;
    private PullToRefreshListView plv_hospital;
    private List<HospitalEntity> mDatas = new ArrayList<HospitalEntity>();
    private int pageSize = 100;
    /**
     * Next page to request, not the last one loaded, since each reply advances it.
     */
    private int curPage = 1;
    private String token = "";
    private RequestProxy<HospitalListResponse> requestProxy;
    /**
     * 刷新数据界面handler
     */
    private Handler udpateUIHandler = new Handler() {
        // Runs when the error callback posts an empty message, ending the pull animation.
        public void handleMessage(Message msg) {
            plv_hospital.onRefreshComplete();
        }

        ;
    };
    /**
     * Kept in step with mDatas, the list the adapter shows.
     */
    ArrayList<HospitalEntity> mDefaultDatas = new ArrayList<HospitalEntity>();
    private Context mContext;
    /**
     * Set only from the intent in addNearestHospitalToLocation.
     */
    float accuracy = 0;

    /**
     * @title 医院列表
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_hospitals);
        mContext = this;
        // Order matters: initView finds plv_hospital before initGridView binds to it, and
        // initRequest creates requestProxy before loadData uses it.
        initView();
        initGridView();
        initRequest();
        loadData(curPage, pageSize, token);
    }

    private void initView() {
        setTitleName("医院");
        plv_hospital = (PullToRefreshListView) findViewById(R.id.plv_hospital);
    }

    private void initRequest() {
        // The proxy gets the page-1 cache key, "get_hospital_list_request" as its last-request
        // key, and a limit of 3*24*60*60 = 259200 seconds, or three days.
        requestProxy = new RequestProxy<HospitalListResponse>(getActivity(), HospitalListResponse.class, URLs.getDbHospital(), HOSPITAL_LIST_CACHE + "_" + curPage, "get_hospital_list_request");
        requestProxy.setDiffSeconds(3 * 24 * 60 * 60);
        requestProxy.setResponseListener(new SimpleResponseListener<HospitalListResponse>(requestProxy) {

            @Override
            public void onResponseSuccess(final HospitalListResponse response) {
                super.onResponseSuccess(response);
                DialogUtils.hideProgressDialog(HospitalsQVLActivity.this.getActivity());
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // A page-1 reply replaces both lists; later pages are appended.
                        if (curPage == 1) {
                            mDatas.clear();
                            mDefaultDatas.clear();
                        }
                        mDatas.addAll(response.getHospitalList());
                        mDefaultDatas.addAll(response.getHospitalList());
                        sortByDefault();
                        mAdapter.notifyDataSetChanged();
                        plv_hospital.onRefreshComplete();
                        int totalPage = 0;
                        if (!StringUtils.isEmpty(response.getTotalPage())) {
                            totalPage = Integer.valueOf(response.getTotalPage());
                        }
                        // The mode is chosen before curPage advances. With totalPage 2: after page
                        // 1, 2 > 1 enables pull-up and curPage becomes 2; after page 2, 2 > 2
                        // fails and only pull-down remains.
                        if (totalPage > curPage) {
                            plv_hospital.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            plv_hospital.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        curPage++;
                    }
                }, 0);
            }

            @Override
            public void onResponseError(String erroMessage) {
                // curPage is left unchanged, so the next pull-up asks for the same page again.
                super.onResponseError(erroMessage);
                DialogUtils.hideProgressDialog(HospitalsQVLActivity.this.getActivity());
                udpateUIHandler.sendEmptyMessageDelayed(0, 0);
            }

            @Override
            public void onResponseLocal(final HospitalListResponse response) {
                // Cached data is appended without clearing first, then handled like a fresh page,
                // including advancing curPage.
                super.onResponseLocal(response);
                DialogUtils.hideProgressDialog(HospitalsQVLActivity.this.getActivity());
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mDatas.addAll(response.getHospitalList());
                        mDefaultDatas.addAll(response.getHospitalList());
                        // 需要排序判断
                        sortByDefault();
                        mAdapter.notifyDataSetChanged();
                        plv_hospital.onRefreshComplete();
                        int totalPage = 0;
                        if (!StringUtils.isEmpty(response.getTotalPage())) {
                            totalPage = Integer.valueOf(response.getTotalPage());
                        }
                        if (totalPage > curPage) {
                            plv_hospital.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            plv_hospital.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        curPage++;
                    }
                }, 0);
            }
        });

    }


    /**
     * 默认排序
     */
    private void sortByDefault() {
        Collections.sort(mDefaultDatas, new SortByDefault());
        Collections.sort(mDatas, new SortByDefault());
    }

    private void initGridView() {
        mAdapter = new HospitalNavigationAdapter(getActivity(), mDatas);
        mAdapter.setOnItemClickListener(new MyItemClickListener<HospitalEntity>() {
            @Override
            public void onItemClick(HospitalEntity t) {
                // Counts taps per hospital code in a private preferences file, e.g. a stored 3
                // becomes 4; commit writes synchronously before the next activity starts.
                SharedPreferences mHospitalHotRecord = getActivity().getSharedPreferences(HOSPITAL_HOT_RECORD_PREFT_NAME, Context.MODE_PRIVATE);
                int curflag = mHospitalHotRecord.getInt(t.getHosCode(), 0);
                curflag++;
                SharedPreferences.Editor editor = mHospitalHotRecord.edit();
                editor.putInt(t.getHosCode(), curflag);
                editor.commit();

                Intent intent = new Intent(getActivity(), HospitalMicroSite.class);
                intent.putExtra("HosCode", t.getHosCode());
                intent.putExtra("HosName", t.getHosName());
                // SINGLE_TOP reuses a HospitalMicroSite already at the top of the task instead of
                // stacking another.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        plv_hospital.setAdapter(mAdapter);
        plv_hospital.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Logger.e("下拉刷新", "");
                if (requestProxy != null) {
                    requestProxy.cancel();
                }
                // Pull-down drops the cached files under this prefix and restarts at page 1 with
                // that page's key.
                requestProxy.clearCacheFile(HOSPITAL_LIST_CACHE);
                curPage = 1;
                requestProxy.setCacheKey(HOSPITAL_LIST_CACHE + "_" + curPage);
                loadData(curPage, pageSize, token);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Logger.e("上拉加载更多", "");
                if (requestProxy != null) {
                    requestProxy.cancel();
                }
                // curPage was already advanced by the last reply, so this loads the next page;
                // after page 1 it is 2.
                requestProxy.setCacheKey(HOSPITAL_LIST_CACHE + "_" + curPage);
                loadData(curPage, pageSize, token);
            }
        });

    }

    /**
     * Returns this activity's own mHandler, on which replies are applied.
     */
    public Handler getHandler() {
        return mHandler;
    }

    private void loadData(int pageIndex, int pageSize, String token) {
        // Sends Token, PageIndex and PageSize (100) through the proxy's sendRequestByProxy.
        DialogUtils.showProgressDialog(mContext, false, "获取中...");
        Map<String, String> params = new HashMap<String, String>();
        params.put("Token", token);
        params.put("PageIndex", pageIndex + "");
        params.put("PageSize", pageSize + "");
        requestProxy.sendRequestByProxy(params);
    }

    private void addNearestHospitalToLocation(Intent intent) {
        // Location values default to -1 when missing. If default rows are already loaded the
        // adapter is refreshed; otherwise the page in curPage is fetched.
        double latitude = intent.getDoubleExtra("latitude", -1);
        double longtitude = intent.getDoubleExtra("longtitude", -1);
        int type = intent.getIntExtra("type", -1);
        accuracy = intent.getFloatExtra("accuracy", -1);
        Logger.e("addNearestHospitalToLocation accuracy " + accuracy);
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
     * 默认的排序方式为根据defaultSort的升序
     */

    public static class SortByDefault implements Comparator<HospitalEntity> {

        /**
         * Sorts in ascending order of defaultSort, parsed as a double. Equal values give 0.
         */
        @Override
        public int compare(HospitalEntity he1, HospitalEntity he2) {

            // Values are compared as numbers, so "2.5" sorts before "10", although as text it
            // would come after.
            double default_sort1 = Double.valueOf(he1.getDefaultSort());
            double default_sort2 = Double.valueOf(he2.getDefaultSort());

            return Double.compare(default_sort1, default_sort2);
        }

    }

}
