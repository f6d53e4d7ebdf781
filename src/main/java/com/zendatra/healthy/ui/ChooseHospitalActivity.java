/*
 * Shows a paged, pull-to-refresh list of hospitals fetched through a RequestProxy, and hands the
 * tapped hospital's code and name back to the caller as an activity result. onCreate must run
 * initViews, then initRequests, then the first loadData, because loadData and the refresh handlers
 * both use requestProxy. Network and local responses are both handled on mHandler. Each keeps only
 * hospitals whose has-report flag is "1", replaces the list on page 1 and appends on later pages,
 * then advances curPage. curPage is shared state: the refresh handlers read or reset it, and the
 * response callbacks increment it.
 */
package com.zendatra.healthy.ui;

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
import com.zendatra.healthy.healthreport.SearchReportByCheckListActivity;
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

/**
 * 描述：选择医院
 */
public class ChooseHospitalActivity extends BaseActivity {

    private LayoutInflater mInflater;

    private ChooseHospitalAdapter mAdapter;
    /**
     * The adapter receives this same list instance, so changes made here show in the ListView
     * after notifyDataSetChanged.
     */
    private List<HospitalEntity> mDatas = new ArrayList<HospitalEntity>();

    private RequestProxy<HospitalListResponse> requestProxy;

    // 分页加载医院数据
    private int pageSize = 100;
    /**
     * The page the next request will ask for. It starts at 1, goes up by one after every
     * successful or local response, and goes back to 1 on pull-down.
     */
    private int curPage = 1;
    private String token = "";

    PullToRefreshListView hos_listview;

    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_hospital);
        mInflater = getLayoutInflater();
        initViews();
        initRequests();
        // Runs after initRequests because loadData calls requestProxy.sendRequestByProxy.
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
                String hos_code = t.getHosCode().trim();
                Intent intent = new Intent(getActivity(), SearchReportByCheckListActivity.class);
                intent.putExtra("hos_code", hos_code);
                intent.putExtra("hos_name", t.getHosName());
                // The Intent only carries the result and is never started here. setResult comes
                // before finish so the caller receives RESULT_OK with hos_code and hos_name.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        hos_listview = (PullToRefreshListView) findViewById(R.id.hos_listview);
        hos_listview.setAdapter(mAdapter);
        hos_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (requestProxy != null) {
                    requestProxy.cancel();
                }
                // Pull-down restarts from page 1: the page-1 cache file is cleared and the cache
                // key is realigned, so the response takes the curPage == 1 branch and clears
                // mDatas before adding rows.
                requestProxy.clearCacheFile("HospitalListActivity_cache_1");
                curPage = 1;
                requestProxy.setCacheKey("HospitalListActivity_cache_" + curPage);
                loadData(curPage, pageSize, token);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Logger.e("上拉加载更多", "");
                if (requestProxy != null) {
                    requestProxy.cancel();
                }
                // curPage already points past the last loaded page, because each response
                // increments it. After page 1 loads, curPage is 2, so the key becomes
                // "HospitalListActivity_cache_2" and page 2 is requested.
                requestProxy.setCacheKey("HospitalListActivity_cache_" + curPage);
                loadData(curPage, pageSize, token);
            }
        });
    }

    private void loadData(final int pageIndex, final int pageSize, String token) {
        // The progress dialog is posted to mHandler with zero delay, so it shows on a later pass
        // of the message loop instead of inside this call.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogUtils.showProgressDialog(ChooseHospitalActivity.this, false, "获取中...");
            }
        }, 0);
        Map<String, String> params = new HashMap<String, String>();
        params.put("Token", token);
        // Page index and size are sent as decimal strings, for example "1" and "100".
        params.put("PageIndex", pageIndex + "");
        params.put("PageSize", pageSize + "");
        // The result comes back through the listener set in initRequests, not from this call.
        requestProxy.sendRequestByProxy(params);
    }

    @Override
    public void initRequests() {
        super.initRequests();
        // 初始化一个请求代理类
        requestProxy = new RequestProxy<HospitalListResponse>(this, //
                HospitalListResponse.class, //
                URLs.getDbHospital(), //
                "HospitalListActivity_cache_" + curPage, //
                "get_hospital_list_request");
        // Passes 259200, the number of seconds in three days.
        requestProxy.setDiffSeconds(3 * 24 * 60 * 60);

        requestProxy.setResponseListener(new SimpleResponseListener<HospitalListResponse>(requestProxy) {

            @Override
            public void onResponseSuccess(final HospitalListResponse response) {
                super.onResponseSuccess(response);
                // List, adapter and pull-to-refresh updates are posted to mHandler and run there.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.hideProgressDialog(ChooseHospitalActivity.this);
                        int totalPage = 0;
                        if (curPage == 1) {
                            mDatas.clear();
                        }
                        // Entries whose has-report value is not exactly "1" are dropped, so a page
                        // of 100 can add fewer rows, or none.
                        for (HospitalEntity hosInfo : response.getHospitalList()) {
                            if ("1".equals(hosInfo.getHasReport())) {
                                mDatas.add(hosInfo);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        hos_listview.onRefreshComplete();
                        // When the total-page string is empty, totalPage stays 0, which always
                        // leads to the pull-from-start-only branch.
                        if (!StringUtils.isEmpty(response.getTotalPage()))
                            totalPage = Integer.valueOf(response.getTotalPage());
                        // Example: with totalPage 3 and curPage 1, the mode is BOTH, so pull-up
                        // can load page 2. When page 3 arrives, curPage is 3 and not less than
                        // totalPage, so only pull-down stays enabled.
                        if (totalPage > curPage) {
                            hos_listview.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            hos_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        // The increment comes after the mode check, so the comparison uses the
                        // page that was just loaded.
                        curPage += 1;
                    }
                }, 0);
            }

            @Override
            public void onResponseError(String erroMessage) {
                super.onResponseError(erroMessage);
                // An error leaves curPage and mDatas unchanged, so the next pull-up asks for the
                // same page again.
                DialogUtils.hideProgressDialog(ChooseHospitalActivity.this);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hos_listview.onRefreshComplete();
                    }
                }, 0);
            }

            // A locally returned response replaces the list on page 1, appends otherwise, and
            // advances curPage the same way a network page does.
            @Override
            public void onResponseLocal(final HospitalListResponse response) {
                super.onResponseLocal(response);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.hideProgressDialog(ChooseHospitalActivity.this);
                        if (curPage == 1) {
                            mDatas.clear();
                        }
                        for (HospitalEntity hosInfo : response.getHospitalList()) {
                            if ("1".equals(hosInfo.getHasReport())) {
                                mDatas.add(hosInfo);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        hos_listview.onRefreshComplete();
                        int totalPage = 0;
                        if (!StringUtils.isEmpty(response.getTotalPage()))
                            totalPage = Integer.valueOf(response.getTotalPage());
                        // This uses the same mode rule as the network path. Cached pages enable
                        // pull-up only while more pages remain.
                        if (totalPage > curPage) {
                            hos_listview.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            hos_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        curPage += 1;
                    }
                }, 0);
            }
        });
    }

    /**
     * Binds hospital names to rows. It reads the activity's list directly and passes row taps to
     * the listener set through setOnItemClickListener.
     */
    private class ChooseHospitalAdapter extends BaseAdapter {

        private List<HospitalEntity> mDatas;
        private LayoutInflater inflater;
        private Context mContext;

        private MyItemClickListener<HospitalEntity> mListener;

        public ChooseHospitalAdapter(Activity context, List<HospitalEntity> data) {
            mDatas = data;
            mContext = context;
            inflater = context.getLayoutInflater();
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
            // The row position serves as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, and its only bound field is the hospital
            // name.
            View view = inflater.inflate(R.layout.adapter_choose_hospital_list_item, null);
            TextView tx_hosName = (TextView) view.findViewById(R.id.tx_hosName);
            tx_hosName.setText(getItem(position).getHosName());
            // The click handler reads the item through getItem at click time, using the position
            // captured when the row was built.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before a listener is set, taps on a row do nothing.
                    if (mListener != null) {
                        mListener.onItemClick(getItem(position));
                    }
                }
            });
            return view;
        }

        /**
         * Holds one listener. A later call replaces the earlier one for every row, including rows
         * already shown.
         */
        public void setOnItemClickListener(MyItemClickListener<HospitalEntity> mListener) {
            this.mListener = mListener;
        }
    }
}
