/*
 * Shows the signed-in user's delegated appointments in a pull-to-refresh list that is fed by one
 * reusable, paged POST request. onCreate builds the list and the request, then either loads page 1
 * or, when the show_null extra is set, shows a notice and an empty view without loading anything.
 * Pull-down restarts from page 1 and pull-up asks for curPage. The success callback clears the
 * shared list on page 1, appends each page, advances curPage and picks which pull directions stay
 * enabled from the reported total page count.
 */
package com.zendatra.healthy.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.DelegateAppointmentDetailEntity;
import com.zendatra.healthy.entity.response.QueryOrderListResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.ui.adapter.DelegateReservationAdapter;
import com.zendatra.healthy.ui.widget.EmptyView;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的委托
 */
public class MyDelegateAppointmentActivity extends BaseActivity {
    /**
     * This is the same list instance the adapter displays; the response callback clears and
     * appends to it, then notifies the adapter.
     */
    private List<DelegateAppointmentDetailEntity> mDatas = new ArrayList<DelegateAppointmentDetailEntity>();
    private DelegateReservationAdapter mAdapter;
    private PullToRefreshListView plv_delegation;

    /**
     * Built once in initRequest and reused for every page; each pull gesture cancels it before
     * posting again.
     */
    private BaseRequest<QueryOrderListResponse> request_QueryOrderList;

    private int pageSize = 100;//每页数量
    /**
     * Holds the page to request next: loadData sets it to the requested page and each successful
     * reply adds one, so after page 1 loads, a pull-up asks for page 2.
     */
    private int curPage = 1;
    private String token = "";

    private View empty_view;
    private boolean show_null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_delegate_appointment);
        setTitleName("我的委托");
        // When true, no request is sent and pulling is disabled, so the screen stays on the empty
        // view.
        show_null = getIntent().getBooleanExtra("show_null", false);
        initList();
        initRequest();

        if (!show_null) {
            loadData(1, pageSize, token);
        } else {
            DialogUtils.showConfirmDialog(getActivity(), "您还没有委托预约过");
            plv_delegation.setMode(PullToRefreshBase.Mode.DISABLED);
            empty_view = EmptyView.getInstance(getActivity().getLayoutInflater(), "您还没有委托预约过", R.drawable.no_reservation);
            plv_delegation.setEmptyView(empty_view);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initList() {
        mAdapter = new DelegateReservationAdapter(this, mDatas);
        plv_delegation = (PullToRefreshListView) findViewById(R.id.plv_delegation);

        plv_delegation.setAdapter(mAdapter);

        plv_delegation.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (request_QueryOrderList != null) {
                    request_QueryOrderList.cancel();
                }
                // Reset before loading so the reply, seeing page 1, clears the old rows instead of
                // appending to them.
                curPage = 1;
                loadData(1, pageSize, "");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (request_QueryOrderList != null) {
                    request_QueryOrderList.cancel();
                }
                // curPage already points one past the last page loaded, because the success
                // callback increments it.
                loadData(curPage, pageSize, "");
            }
        });
    }

    /**
     * Stops the list's refresh animation from a message queued on the looper of the thread that
     * created the activity, rather than directly inside the response callback.
     */
    private Handler udpateUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            plv_delegation.onRefreshComplete();
        }
    };

    private void initRequest() {
        request_QueryOrderList = new BaseRequest<QueryOrderListResponse>(QueryOrderListResponse.class, URLs.QueryDelegateTask());
        request_QueryOrderList.setOnResponse(new SimpleResponseListener<QueryOrderListResponse>(this) {
            @Override
            public void onResponseSuccess(QueryOrderListResponse response) {
                hideProgressDialog();
                // State "0" is handled as a failed query: the refresh is stopped and either the
                // password dialog (user state "-1") or the server's error text is shown, and the
                // list is left untouched.
                if ("0".equals(response.getState())) {
                    udpateUIHandler.sendEmptyMessageDelayed(0, 0);
                    if ("-1".equals(response.getUserStat())) {
                        UserInfoManager.getInstance().showUserPwdErrorDialog(MyDelegateAppointmentActivity.this.getActivity(), response.getUserStat());
                        return;
                    }

                    if (!StringUtils.isEmpty(response.getErrorMessage())) {
                        ToastBuilder.showToast(MyDelegateAppointmentActivity.this.getActivity(), response.getErrorMessage(), R.drawable.toast_gantanhao, 1000);
                    }
                    return;
                }
                // An empty total page count is taken as 0, which turns pull-up off below.
                int totaPage = 0;
                if (!StringUtils.isEmpty(response.getTotalPage())) {
                    totaPage = Integer.valueOf(response.getTotalPage());
                }

                if (curPage == 1) {
                    mDatas.clear();
                }

                // Example: with 3 total pages and curPage 1, both directions stay enabled; once
                // curPage reaches 3, the test 3 > 3 fails and only pull-down remains.
                if (totaPage > curPage) {
                    plv_delegation.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    plv_delegation.onRefreshComplete();
                    plv_delegation.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                }
                //暂无数据处理
                if (response.getJson().size() == 0) {
                    // Detaches any previous empty view before a fresh one is installed; the catch
                    // also absorbs the case where none exists yet, as when the list was loaded
                    // straight from onCreate.
                    try {
                        ((ViewGroup) empty_view.getParent()).removeView(empty_view);
                    } catch (Exception e) {
                    }
                    empty_view = EmptyView.getInstance(getLayoutInflater(), "您还没有委托预约过", R.drawable.no_reservation);
                    plv_delegation.setEmptyView(empty_view);

                }

                mDatas.addAll(response.getJson());
                mAdapter.notifyDataSetChanged();
                udpateUIHandler.sendEmptyMessageDelayed(0, 0);

                // Advanced only on success, so after a failure the same page is requested again on
                // the next pull-up.
                curPage++;
            }

            @Override
            public void onResponseError(String erroMessage) {
                super.onResponseError(erroMessage);
                // The error path stops the progress dialog and the refresh animation but leaves
                // curPage and the list unchanged.
                hideProgressDialog();
                udpateUIHandler.sendEmptyMessageDelayed(0, 0);
                showWarnDialog(erroMessage);
            }

            @Override
            public void onResponseLocal(QueryOrderListResponse response) {

            }
        });

    }

    /**
     * 加载数据
     *
     * @param pageSize 每页数量
     */
    public void loadData(int pageIndex, int pageSize, String token) {
        showProgressDialog(false, "获取中...");

        // Set before posting so the reply handler knows which page it is processing; the phone
        // number and password from the base activity travel in the form body with the paging
        // fields.
        curPage = pageIndex;
        Map<String, String> params = new HashMap<String, String>();
        params.put("PageIndex", pageIndex + "");
        params.put("PageSize", pageSize + "");
        params.put("Telephone", getUserPhone());            //手机号
        params.put("Password", getPassword());            //密码

        request_QueryOrderList.post(params);
    }

}
