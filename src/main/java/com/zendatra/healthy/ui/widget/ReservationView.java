/*
 * Shows one filtered list of the user's reservations in a pull-to-refresh list and lets the user
 * cancel or rebook an entry. loadData posts the current user's credentials, the page and the state
 * filter through one shared list request. Its success callback merges the page into mDatas, moves
 * states "1" and "2" to the front, updates the adapter and pull modes, and advances curPage.
 * Cancelling runs from the adapter's cancel callback through confirmDialog to getOperateResult,
 * which posts cancelAppointmentRequest; a successful cancel waits one second and reloads from page
 * 1. The constructors only set up; loading starts from refresh, a pull gesture or that reload.
 */
package com.zendatra.healthy.ui.widget;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.application.author.IAuthority;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.DoctorEntity;
import com.zendatra.healthy.entity.ReservationInfoDetailEntity;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.entity.response.ReservationListResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.ui.DoctorSchedulesActivity;
import com.zendatra.healthy.ui.LoginActivity;
import com.zendatra.healthy.ui.NormalSchedulesActivity;
import com.zendatra.healthy.ui.adapter.ReservationAdapter;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 描述:我的预约页面一个fragment的view
 */
public class ReservationView extends LinearLayout implements ConfirmOrCancelDialog.MyButtonOperateListener<ReservationInfoDetailEntity> {
    /**
     * Set in the adapter's cancel callback just before the confirm dialog is shown, and read later
     * by getOperateResult for the telephone, ID card number and password sent with the cancel
     * request.
     */
    private UserInfoEntityNew loginUser;
    /**
     * 取消预约的确认对话框
     */
    private ConfirmOrCancelDialog<ReservationInfoDetailEntity> confirmDialog;
    /**
     * mAdapter 适配器
     */
    private ReservationAdapter mAdapter;
    /**
     * 显示视图的对象
     */
    private PullToRefreshListView plv_mine_reservation;
    /**
     * 显示的数据列表
     */
    private List<ReservationInfoDetailEntity> mDatas = new ArrayList<ReservationInfoDetailEntity>();
    /**
     * 获取预约列表的请求对象
     */
    private BaseRequest<ReservationListResponse> request;
    /**
     * 页面活动对象
     */
    private BaseActivity mActivity;

    /**
     * 获取的数量
     */
    private int pageSize = 100;
    /**
     * 获取的当前页码
     */
    private int curPage = 1;
    /**
     * token验证
     */
    private String token = "";

    /**
     * Sent unchanged as the "State" parameter of every list request, so each instance of this view
     * lists one filtered set.
     */
    private String state = "";

    boolean show_null = false;

    /**
     * Both constructors store the activity and filter before init, because init builds the dialog,
     * list and requests from mActivity, and every later load sends state.
     */
    public ReservationView(BaseActivity context, String state) {
        super(context);
        mActivity = context;
        this.state = state;
        init();

    }

    public ReservationView(BaseActivity context,
                           String state, boolean show_null) {
        super(context);
        mActivity = context;
        this.state = state;
        this.show_null = show_null;
        init();

    }

    /**
     * 刷新数据
     */
    public void refresh() {
        // Resetting curPage to 1 makes the success callback clear mDatas before adding the reply,
        // so a refresh replaces the list rather than appending to it.
        curPage = 1;
        loadData(1, pageSize, "");
    }

    /**
     * 初始化ui
     */
    private void init() {

        // Created here with this view as its button listener; the adapter's cancel callback reuses
        // this instance and only swaps in the tapped reservation.
        confirmDialog = new ConfirmOrCancelDialog
                <ReservationInfoDetailEntity>(mActivity,
                R.style.dialog_warn, mActivity.getString(R.string.appointment_confirm_cancel_hint));
        confirmDialog.setYes("取消订单");
        confirmDialog.setNo("放弃");
        confirmDialog.getNo().setTextColor(getResources().getColor(
                R.color.blue));
        confirmDialog.getYes().setTextColor(getResources().getColor(
                R.color.blue));
        confirmDialog.setMyButtonOperateListener(this);
        // initView must run before initList, since initList looks up plv_schedules inside the
        // layout that initView inflates and adds to this view.
        initView();
        initList();
        initRequest();

        initAddAppointmentRequest();

    }


    /**
     * 初始化显示的界面
     */
    private void initView() {
        View viewGroup = mActivity.getLayoutInflater().inflate(R.layout.widget_reservation_list, null);
        addView(viewGroup, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * 初始化获取数据的方法
     */
    private void initRequest() {

        // One request object serves every page load. The pull callbacks and the reload after a
        // successful cancel call cancel on it before posting again.
        request = new BaseRequest<ReservationListResponse>(ReservationListResponse.class, URLs.getReservelist());
        request.setOnResponse(new SimpleResponseListener<ReservationListResponse>(mActivity){

            @Override
            public void onResponseSuccess(ReservationListResponse response) {
                DialogUtils.hideProgressDialog(mActivity);
                int totalPage = 0;
                // A non-empty user status from the server is written into the stored login user
                // and handed to showUserPwdErrorDialog before the list itself is processed.
                if (!StringUtils.isEmpty(response.getUserStat())) {
                    UserInfoEntityNew user = UserInfoManager.getInstance().getCurrentUser(mActivity);
                    user.setUserStat(response.getUserStat());
                    UserInfoManager.getInstance().saveLoginInfo(mActivity, user);
                    UserInfoManager.getInstance().showUserPwdErrorDialog(mActivity, response.getUserStat());
                }

                // totalPage stays 0 when the server sends no total, which always leads to the
                // pull-from-start-only branch below.
                if (!StringUtils.isEmpty(response.getTotalPage())) {
                    totalPage = Integer.valueOf(response.getTotalPage());
                }

                // curPage still holds the page just received, because it is only incremented at
                // the end; page 1 therefore replaces the list and later pages append to it.
                if (curPage == 1) {
                    mDatas.clear();
                }
                // Pulling up for more stays possible only while pages remain: with totalPage 3,
                // receiving page 1 or 2 sets Mode.BOTH, and receiving page 3 completes the refresh
                // and allows only pull from start.
                if (totalPage > curPage) {
                    plv_mine_reservation.setMode(PullToRefreshBase.Mode.BOTH);
                } else {

                    plv_mine_reservation.onRefreshComplete();
                    plv_mine_reservation.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                }
                // The whole accumulated list is re-sorted after each page, so appended entries
                // with state "1" or "2" move ahead of earlier entries with other states.
                mDatas.addAll(response.getReservationList());
                // 数据列表排序
                sortData(mDatas);
                // 如果没有数据传入空布局的提示
                if (response.getReservationList().size() == 0) {

                    // Reached only when the page just received is empty, judged by the reply
                    // rather than by mDatas. Any earlier empty_view is detached from its parent,
                    // with any exception ignored, before a new empty view is made and set on the
                    // list.
                    try {
                        ((ViewGroup) empty_view.getParent()).removeView(empty_view);
                    } catch (Exception e) {
                    }
                    empty_view = EmptyView.getInstance(
                            LayoutInflater.from(getContext()), "您还没有预约", R.drawable.no_reservation);
                    plv_mine_reservation.setEmptyView(EmptyView.getInstance(
                            mActivity.getLayoutInflater(), "您还没有预约", R.drawable.no_reservation));

                }

                mAdapter.notifyDataSetChanged();
                // onRefreshComplete goes through the handler instead of being called here, so it
                // runs on a later pass of the looper after the adapter update; this also completes
                // the pull in the BOTH branch, which does not do so itself.
                udpateUIHandler.sendEmptyMessageDelayed(0, 0);
                // Points curPage at the next page to fetch, which onPullUpToRefresh passes to
                // loadData.
                curPage++;
            }

            @Override
            public void onResponseError(String erroMessage) {
                // On failure the pull gesture is still completed and the progress dialog hidden,
                // while curPage and mDatas stay as they were, so the next pull up asks for the
                // same page again.
                super.onResponseError(erroMessage);
                udpateUIHandler.sendEmptyMessageDelayed(0, 0);
                DialogUtils.hideProgressDialog(mActivity);
            }

            @Override
            public void onResponseLocal(ReservationListResponse response) {
                // This callback only hides the progress dialog; it leaves mDatas, the adapter and
                // the pull mode untouched.
                DialogUtils.hideProgressDialog(mActivity);
            }
        });

    }

    /**
     * 将获取到的数据重新排序,状态为1或2的排在前面,其余的在后面
     *
     * @param data 传进来的数据列表
     */
    protected void sortData(List<ReservationInfoDetailEntity> data) {
        // Stable partition: the loop collects states "1" and "2" in their current order, removeAll
        // drops them from the copy and addAll at index 0 puts them in front. States 5, 2, 3, 1
        // become 2, 1, 5, 3. The result is written back into the passed list, so callers keep
        // their reference.
        LinkedList<ReservationInfoDetailEntity> list = new LinkedList<ReservationInfoDetailEntity>(data);
        List<ReservationInfoDetailEntity> undone_list = new ArrayList<ReservationInfoDetailEntity>();
        for (ReservationInfoDetailEntity entity : list) {
            if (entity.getState().equals("1")
                    || entity.getState().equals("2")) {
                undone_list.add(entity);
            }
        }
        list.removeAll(undone_list);
        list.addAll(0, undone_list);
        data.clear();
        data.addAll(list);
    }

    private BaseRequest<ResponseEntity> cancelAppointmentRequest;

    /**
     * 初始化取消约号的请求对象
     */
    private void initAddAppointmentRequest() {
        cancelAppointmentRequest= new BaseRequest<ResponseEntity>(ResponseEntity.class, URLs.getCancelreservation());
        cancelAppointmentRequest.setOnResponse(new BaseRequest.GsonResponseListener<ResponseEntity>() {
            @Override
            public void onResponseLocal(ResponseEntity reservationsResponse) {

            }

            @Override
            public void onResponseSuccess(ResponseEntity response) {
                mActivity.hideProgressDialog();
                switch (response.getHttpState()) {
                    case FAIL:
                        // A user status of "-1" opens the password-error dialog; any other failure
                        // shows the server's error message as a toast, or nothing when that
                        // message is empty.
                        if ("-1".equals(response.getUserStat())) {
                            UserInfoManager.getInstance().showUserPwdErrorDialog(mActivity,
                                    response.getUserStat());
                        } else {
                            if (!StringUtils.isEmpty(response.getErrorMessage()))
                                ToastBuilder.showToast(mActivity, response.getErrorMessage(),
                                        R.drawable.toast_gantanhao, 1000);
                        }

                        break;

                    case SUCCESS:
                        mActivity.showToastDialog("取消成功");
                        // After one second the toast dialog is closed, any pending list request is
                        // cancelled and page 1 is reloaded, so the list is rebuilt from the server
                        // after the cancel.
                        mActivity.getHandler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mActivity.dismissToastDialog();
                                if (request != null) {
                                    request.cancel();
                                }
                                curPage = 1;

                                loadData(1, pageSize, "");
                            }
                        }, 1000);
                        break;
                    case WARNING:
                        mActivity.showWarnDialog(response.getWarningMessage());
                        break;
                    default:
                        mActivity.showWarnDialog("未知错误,请稍后再试!");
                        break;
                }
            }

            @Override
            public void onResponseError(String erroMessage) {
                mActivity.hideProgressDialog();
                mActivity.showWarnDialog(erroMessage);

            }
        });

    }

    /**
     * 初始化listview
     */
    private void initList() {
        // The adapter is given mDatas itself; the success callback changes that list in place and
        // then calls notifyDataSetChanged.
        mAdapter = new ReservationAdapter(mActivity, mDatas);

        mAdapter.setOnItemClickListener(new ReservationAdapter.onReservationClickListener<ReservationInfoDetailEntity>() {
            @Override
            public void cancel(ReservationInfoDetailEntity t) {
                // Both callbacks check the current user's authority first; without it they record
                // a login-entry event and open LoginActivity instead of acting on the reservation.
                IAuthority loginAuthor = UserInfoManager.getInstance().getCurrentUser(mActivity);
                if (loginAuthor.hasAuthor()) {
                    loginUser = (UserInfoEntityNew) loginAuthor;
                    // init assigns confirmDialog before this listener exists, so the else branch
                    // is the one normally taken; there a tap while the dialog is showing dismisses
                    // it instead of showing it again.
                    if (confirmDialog == null) {
                        confirmDialog = new ConfirmOrCancelDialog
                                <ReservationInfoDetailEntity>(mActivity,
                                R.style.dialog_warn, mActivity.getString(R.string.appointment_confirm_cancel_hint));

                        confirmDialog.setT(t);
                        confirmDialog.setMyButtonOperateListener(ReservationView.this);
                        confirmDialog.show();
                    } else {
                        confirmDialog.setT(t);
                        if (confirmDialog.isShowing()) {
                            confirmDialog.dismiss();
                        } else {
                            confirmDialog.show();
                        }
                    }
                } else {
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    UmengAnalysis.LoginEnter(mActivity);
                    mActivity.startActivity(intent);
                }
            }

            @Override
            public void again(ReservationInfoDetailEntity t) {
                MobclickAgent.onEvent(getContext(), "PreOrderScheduleListEnter");
                IAuthority loginAuthor = UserInfoManager.getInstance().getCurrentUser(mActivity);
                if (loginAuthor.hasAuthor()) {
                    // A reservation without a doctor ID is rebooked through the department's
                    // general schedule, with hospital and department passed as separate extras;
                    // otherwise a DoctorEntity built from the reservation goes to the doctor
                    // schedule screen.
                    if (StringUtils.isEmpty(t.getDocId())) {
                        Intent intent = new Intent(mActivity, NormalSchedulesActivity.class);
                        intent.putExtra("HosName", t.getHosName());
                        intent.putExtra("DepName", t.getDepName());
                        intent.putExtra("HosCode", t.getHosCode());
                        intent.putExtra("DepId", t.getDepId());
                        mActivity.startActivity(intent);
                    } else {

                        Intent intent = new Intent(mActivity, DoctorSchedulesActivity.class);
                        DoctorEntity doctor = new DoctorEntity();
                        doctor.setDepId(t.getDepId());
                        doctor.setDepName(t.getDepName());
                        doctor.setDocId(t.getDocId());
                        doctor.setDocName(t.getDocName());
                        doctor.setHosCode(t.getHosCode());
                        doctor.setHosName(t.getHosName());
                        intent.putExtra("doctor", doctor);
                        mActivity.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    UmengAnalysis.LoginEnter(mActivity);
                    mActivity.startActivity(intent);
                }

            }
        });
        plv_mine_reservation = (PullToRefreshListView) findViewById(R.id.plv_schedules);
        plv_mine_reservation.setAdapter(mAdapter);
        plv_mine_reservation.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Logger.e("下拉刷新", "");

                // Pull down cancels the pending list request and restarts from page 1; pull up
                // also cancels it but requests curPage, the page after the last one received.
                if (request != null) {
                    request.cancel();
                }
                curPage = 1;
                loadData(1, pageSize, "");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Logger.e("上拉加载更多", "");
                if (request != null) {
                    request.cancel();
                }
                loadData(curPage, pageSize, "");
            }
        });

    }

    /**
     * 获取数据的方法
     *
     * @param pageIndex 当前页码
     * @param pageSize  当前页所获取的数量
     * @param token     token验证
     */
    private void loadData(int pageIndex, int pageSize, String token) {

        // The progress dialog shown here is hidden by each list request callback.
        DialogUtils.showProgressDialog(getContext(), false, "获取中");
        UserInfoEntityNew user = UserInfoManager.getInstance().getCurrentUser(mActivity);
        Map<String, String> params = new HashMap<String, String>();
        // The request carries the current user's telephone, ID card number and password, plus
        // page, page size and the state filter; the date range and ResPath are sent empty.
        params.put("Telephone", user.getTelephone());
        params.put("PageIndex", pageIndex + "");
        params.put("PageSize", pageSize + "");
        params.put("StartDate", "");
        params.put("EndDate", "");
        params.put("IDCardNo", user.getIDCardNo());
        params.put("Password", user.getPassword());
        params.put("State", state);
        params.put("ResPath", "");
        request.post(params);
    }

    /**
     * 取消预约的方法
     *
     * @param phone        用户手机号
     * @param IDNO         用户身份证号
     * @param password     密码
     * @param reservecode  预约编号
     * @param cardNO       就诊卡
     * @param cardPassword 就诊卡密码
     */
    private void cancelAppointment(String phone, String IDNO, String password,
                                   String reservecode, String cardNO, String cardPassword) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Telephone", phone);
        params.put("IDCardNo", IDNO);
        params.put("Password", password);
        params.put("Reservecode", reservecode);
        params.put("CardNo", cardNO);
        // getOperateResult, the only caller shown, passes the card number and card password as
        // empty strings.
        params.put("CardPassword", cardPassword);
        cancelAppointmentRequest.post(params);

    }

    @Override
    public void getOperateResult(boolean confirm, ReservationInfoDetailEntity t) {
        // Only a confirmation posts the cancel request; declining does nothing here. Credentials
        // come from loginUser, saved when the dialog was opened, and the reservation code from the
        // entity the dialog carries.
        if (confirm) {

            mActivity.showProgressDialog(false, "取消中...");
            cancelAppointment(loginUser.getTelephone(),
                    loginUser.getIDCardNo(), loginUser.getPassword(),
                    t.getReservCode(), "", "");
        }

    }
    View empty_view;

    /**
     * Every message, whatever its content, just completes the pull-to-refresh on the looper of the
     * thread that built this view.
     */
    private Handler udpateUIHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            plv_mine_reservation.onRefreshComplete();
        }
    };
    /**
     * 缓存 医院列表的路径
     */
    public static final String HOSPITAL_LIST_CACHE = "ReservationView_cache";

}
