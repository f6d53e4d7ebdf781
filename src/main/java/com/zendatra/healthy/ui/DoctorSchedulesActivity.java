/*
 * Shows one doctor's appointment schedules in a pull-to-refresh list and starts either a normal
 * reservation or a delegated ("委托") reservation for the schedule the user taps. onCreate reads the
 * doctor from the intent, builds the list request and two reservation requests, and posts the
 * first page. The list response filters, groups or sorts the schedules and installs a new adapter
 * whose item click checks login and the hospital flag. Depending on that flag, the user enters a
 * card in a dialog, picks one in another activity, or goes straight on. The card number and
 * password are kept in fields and carried into ConfirmReserveActivity or the delegation request,
 * while temp_entity holds the schedule chosen for delegation so the response listeners can reach
 * it.
 */
package com.zendatra.healthy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.application.author.IAuthority;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.DoctorEntity;
import com.zendatra.healthy.entity.DoctorScheduleEntity;
import com.zendatra.healthy.entity.response.CreateReservationInfoResponse;
import com.zendatra.healthy.entity.response.DoctorScheduleListResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.http.request.ReserveRequest;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.ui.adapter.DoctorSchedulesAdapter;
import com.zendatra.healthy.ui.adapter.DoctorSchedulesAdapter2;
import com.zendatra.healthy.ui.adapter.MyItemClickListener;
import com.zendatra.healthy.ui.widget.AppointmentResultDialog;
import com.zendatra.healthy.ui.widget.InputCardNumDialog;
import com.zendatra.healthy.ui.widget.NormalDialog;
import com.zendatra.healthy.ui.widget.ScheduleDialog;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.DateUtil;
import com.zendatra.healthy.utils.DelegationHelper;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DigitUtils;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class DoctorSchedulesActivity extends BaseActivity {

    private TextView tx_title;
    /**
     * Backing list for the flat (ungrouped) adapter. It is cleared only when page 1 arrives and is
     * appended to on later pages; the grouped display builds its own lists and leaves this one
     * alone.
     */
    private List<DoctorScheduleEntity> mDatas = new ArrayList<>();
    /**
     * Replaced by a new adapter on every list response, either DoctorSchedulesAdapter over mDatas
     * or DoctorSchedulesAdapter2 over date groups, so any cast of it must match the branch that
     * created it.
     */
    private BaseAdapter mAdapter;
    /**
     * The doctor from the "doctor" extra. loadData and every reservation path read its hospital,
     * department and doctor codes, so it must be present when the activity starts.
     */
    private DoctorEntity appointmentDoc;
    private PullToRefreshListView plvHospital;
    private BaseRequest<DoctorScheduleListResponse> request_list;
    /**
     * Request for normal reservations; its listener is attached in initAddAppointmentRequest, and
     * item clicks give it a 30-second timeout.
     */
    private ReserveRequest<CreateReservationInfoResponse> request_reserve;
    /**
     * Request for delegated reservations, sent by addDelegateAppointment; its listener is attached
     * in initAddDelegateAppointmentRequest.
     */
    private ReserveRequest<CreateReservationInfoResponse> request_delegate_reserve;
    /**
     * Sent as PageSize with every list request.
     */
    private int pageSize = 100;
    /**
     * Page index for the next pull-up load. It starts at 1, advances after each successful
     * response, and is reset to 1 by pull-down.
     */
    private int curPage = 1;
    private ScheduleDialog confirmDialog;
    private InputCardNumDialog inputCardNumDialog;
    /**
     * Set from each list response. "1" asks for the card in a dialog, "2" opens
     * Person_card_Activity, and anything else skips card entry; it stays "0" until the first
     * response.
     */
    private String hosFlag = "0";
    String canPay = "";// 为 1 或 2 时表示支持在线支付
    /**
     * Sent as the Token parameter by the first load in onCreate; refreshes pass an empty string
     * literal instead.
     */
    private String token = "";
    private EditText et_cardNum;
    private EditText et_cardPassword;
    /**
     * Card number and password collected by the card dialog or returned from Person_card_Activity.
     * They stay empty when hosFlag skips card entry, and they are passed as they are to the next
     * screens and requests.
     */
    private String cardNum = "";
    private String cardPassword = "";
    private NormalDialog agreeDelegateProtocol;
    /**
     * The schedule most recently handed to showDelegateDialog. Both reservation response listeners
     * read it when the server reports userStat "1".
     */
    DoctorScheduleEntity temp_entity;
    /**
     * From the "delegate_only" extra. When true, only schedules that can be delegated but not
     * reserved are listed.
     */
    private boolean delegate_only = false;
    /**
     * Passed to both adapter types as their show_head argument.
     */
    private static final boolean show_head = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_schedules);
        appointmentDoc = (DoctorEntity) getIntent().getSerializableExtra("doctor");
        delegate_only = getIntent().getBooleanExtra("delegate_only", false);
        initView();
        // The list view must exist before any response arrives, because the response handlers and
        // udpateUIHandler use plvHospital.
        initList();
        // All three requests must exist before loadData posts and before any item click sets their
        // timeouts.
        initRequest();
        initAddAppointmentRequest();
        initAddDelegateAppointmentRequest();
        setListener();
        // This progress dialog is hidden by the list response's success or error handler.
        showProgressDialog(false, "加载中...");
        loadData(1, pageSize, token);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is only created by the first list response, so it can still be null here;
        // notifyDataSetChanged redraws rows after the user returns from the login, card or
        // confirmation screens.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_CANCELED from either request code (1 for the card
        // picker, 20 for login) is read here. data must then carry "cardNum", "cardPassword" and a
        // serialized "sch" schedule.
        if (resultCode != RESULT_CANCELED) {
            cardNum = data.getExtras().getString("cardNum");
            cardPassword = data.getExtras().getString("cardPassword");
            DoctorScheduleEntity entity = (DoctorScheduleEntity) data.getSerializableExtra("sch");
            // Takes the same path as the card dialog: delegation schedules go to the protocol
            // dialog, others to ConfirmReserveActivity.
            if (DelegationHelper.isDelegation(entity)) {
                showDelegateDialog(entity);
            } else {
                showResverDialog(entity);
            }
        }
    }

    /**
     * Opens ConfirmReserveActivity for a normal schedule, passing the schedule, doctor, card
     * details and canPay. It returns without doing anything while isFastDoubleClick reports true.
     */
    private void showResverDialog(DoctorScheduleEntity t) {
        if (isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent(getActivity(), ConfirmReserveActivity.class);
        intent.putExtra("DoctorScheduleEntity", t);
        intent.putExtra("DoctorEntity", appointmentDoc);
        intent.putExtra("CardNum", cardNum);
        intent.putExtra("CardPassword", cardPassword);
        intent.putExtra("canPay", canPay);
        startActivity(intent);
    }

    /**
     * Toggles the delegation protocol dialog: a call while one is showing only dismisses it, and
     * otherwise a new dialog is built on each call. Storing t in temp_entity first lets the
     * delegation response listener reach this schedule later.
     */
    protected void showDelegateDialog(final DoctorScheduleEntity t) {
        temp_entity = t;
        if (agreeDelegateProtocol != null && agreeDelegateProtocol.isShowing()) {
            agreeDelegateProtocol.dismiss();
        } else {
            agreeDelegateProtocol = new NormalDialog(this, R.style.dialog_warn);
            agreeDelegateProtocol.setTextViewContent(R.string.delegate_order_protocol);
            agreeDelegateProtocol.setChoiceOneButton(R.string.app_cancel,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Cancel only closes the dialog; nothing is sent.
                            if (agreeDelegateProtocol.isShowing()) {
                                agreeDelegateProtocol.dismiss();
                            }
                        }

                    });
            agreeDelegateProtocol.setChoiceTwoListener(R.string.I_appoint,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (agreeDelegateProtocol.isShowing()) {
                                agreeDelegateProtocol.dismiss();
                            }

                            showProgressDialog(false, "委托预约中...");
                            // Parsing and reformatting with the same "yyyyMMddHHmmss" pattern
                            // normalises the delegate date. If it does not parse, the stack trace
                            // is printed and the original string is used as it is.
                            String delegateDate = t.getDelegateDate();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                            try {
                                Date date = sdf.parse(delegateDate);
                                delegateDate = sdf.format(date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // When getUserStat() returns "0", no request is sent here. The
                            // progress dialog is hidden and RegisterOtherInfoWhenAppoint receives
                            // everything needed to continue, with "delegation" set to true.
                            if ("0".equals(getUserStat())) {
                                hideProgressDialog();
                                Intent intent = new Intent(getActivity(), RegisterOtherInfoWhenAppoint.class);
                                intent.putExtra("HosCode", appointmentDoc.getHosCode());
                                intent.putExtra("DepId", appointmentDoc.getDepId());
                                intent.putExtra("DocId", appointmentDoc.getDocId());
                                intent.putExtra("SchCode", t.getSchCode());
                                intent.putExtra("CardNum", cardNum);
                                intent.putExtra("CardPassword", cardPassword);
                                intent.putExtra("appointmentDoc", appointmentDoc);
                                intent.putExtra("delegation", true);
                                intent.putExtra("delegateDate", delegateDate);
                                // reserveDate joins work date and work time with one space, the
                                // same form the direct request below sends as ReservedTime.
                                intent.putExtra("reserveDate", t.getWorkDate() + " " + t.getWorkTime());
                                intent.putExtra("price", t.getCharge());
                                startActivity(intent);
                            } else {
                                // Otherwise the delegation request goes out at once with an empty
                                // check code, and its listener hides the progress dialog.
                                addDelegateAppointment(t.getHosCode(), t.getDepId(), t.getDocId(),
                                        t.getSchCode(), cardNum, cardPassword, "", delegateDate, t.getWorkDate() + " " + t.getWorkTime(), t.getCharge());
                            }

                        }

                    });

            agreeDelegateProtocol.getBtn_choice1().setTextColor(
                    getResources().getColorStateList(R.drawable.color_black_to_white));
            agreeDelegateProtocol.getBtn_choice2().setTextColor(
                    getResources().getColorStateList(R.drawable.color_green_to_white));
            agreeDelegateProtocol.getBtn_choice2().setBackgroundResource(
                    R.drawable.selector_dialog_ok_white_to_green);
            agreeDelegateProtocol.getTx_content().setHeight(
                    getResources().getDimensionPixelOffset(R.dimen.linearlayout_normal_height));
            agreeDelegateProtocol.getTx_content().setMinHeight(
                    getResources().getDimensionPixelOffset(R.dimen.linearlayout_normal_height));
            // The protocol text is read from assets as GBK bytes into a TextView 300 dp high,
            // taking available() as the file size. If reading fails, the stack trace is printed
            // and the dialog still shows with only its string resource content.
            try {
                InputStream is = getAssets().open("delegate_order_protocol.txt");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                String text = new String(buffer, "GBK");
                TextView tv_content = new TextView(this);
                tv_content.setText(text);
                agreeDelegateProtocol.setCustomizedViewHeight(DensityUtil.dip2px(this, 300));
                agreeDelegateProtocol.setCustomizedView(tv_content);
            } catch (Exception e) {
                e.printStackTrace();
            }
            agreeDelegateProtocol.show();
        }
    }

    /**
     * Uses the same toggle as the protocol dialog: a call while the card dialog is showing only
     * closes it. On confirm the inputs are checked in order (empty card, card length not exactly
     * 10, empty password); the first failure shows a warning and keeps the dialog open, and only a
     * passing entry is stored in cardNum and cardPassword.
     */
    private void showInputCardDialog(final DoctorScheduleEntity t) {
        if (inputCardNumDialog != null && inputCardNumDialog.isShowing()) {
            inputCardNumDialog.dismiss();
        } else {
            inputCardNumDialog = new InputCardNumDialog(this, R.style.dialog_warn,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String card = et_cardNum.getText().toString();
                            String password = et_cardPassword.getText().toString();
                            if (TextUtils.isEmpty(card)) {
                                ToastBuilder.showWarnToast(getActivity(), "请输入就诊卡号");
                            } else if (card.length() != 10) {
                                ToastBuilder.showWarnToast(getActivity(), "请输入正确的就诊卡号");
                            } else if (TextUtils.isEmpty(password)) {
                                ToastBuilder.showWarnToast(getActivity(), "请输入就诊卡密码");
                            } else {
                                cardNum = card;
                                cardPassword = password;
                                inputCardNumDialog.dismiss();
                                if (DelegationHelper.isDelegation(t)) {
                                    showDelegateDialog(t);
                                } else {
                                    showResverDialog(t);
                                }
                            }
                        }
                    });
            // The edit texts are fetched after construction; the click listener reads them through
            // these fields when the button is pressed.
            et_cardNum = inputCardNumDialog.getEt_cardNum();
            et_cardPassword = inputCardNumDialog.getEt_cardPassword();
            inputCardNumDialog.show();
        }
    }

    /**
     * Builds the schedule list request. Its success handler sets canPay and hosFlag, updates the
     * pull mode, picks the schedules to show and rebuilds the adapter. Both success and error end
     * the refresh animation through udpateUIHandler.
     */
    private void initRequest() {
        request_list = new BaseRequest<>(
                DoctorScheduleListResponse.class, URLs.getSchedules());
        request_list.setOnResponse(new SimpleResponseListener<DoctorScheduleListResponse>(this) {

            @Override
            public void onResponseSuccess(DoctorScheduleListResponse response) {
                super.onResponseSuccess(response);
                canPay = response.getCanPay();

                hideProgressDialog();
                hosFlag = response.getHosFlag();
                int totalPage = 0;
                // TotalPage arrives as a string. Empty means 0, and a non-numeric value throws
                // from Integer.valueOf.
                if (!StringUtils.isEmpty(response.getTotalPage()))
                    totalPage = (Integer.valueOf(response.getTotalPage()));
                // A page-1 response replaces the flat list instead of appending to it.
                if (curPage == 1) {
                    mDatas.clear();
                }
                // Pull-up stays enabled only while more pages remain. With TotalPage "3" and
                // curPage 1 the mode is BOTH; once curPage reaches 3, or TotalPage is empty, only
                // pull-down is left.
                if (totalPage > curPage) {
                    plvHospital.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    plvHospital.onRefreshComplete();
                    plvHospital.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                // In delegate-only mode the list is narrowed before display to schedules with
                // CanDelegate 1 and CanReservate 0. parseInt throws if either field is missing or
                // not a number.
                if (delegate_only) {
                    ArrayList<DoctorScheduleEntity> mDelegateList = new ArrayList<DoctorScheduleEntity>();
                    for (DoctorScheduleEntity dse : response.getScheduleList()) {
                        if (Integer.parseInt(dse.getCanDelegate()) == 1
                                && Integer.parseInt(dse.getCanReservate()) == 0) {
                            mDelegateList.add(dse);
                        }
                    }

                    // showpay is true only when CanPay is "1" or "2".
                    boolean showpay = false;
                    if (!TextUtils.isEmpty(response.getCanPay()) &&
                            ("1".equals(response.getCanPay()) || "2".equals(
                                    response.getCanPay()))) {
                        showpay = true;
                    }
                    updateListView(mDelegateList, showpay);
                } else {
                    // The cast requires the response list to be an ArrayList instance.
                    // updateListView may remove items from it.
                    ArrayList<DoctorScheduleEntity> entities = (ArrayList<DoctorScheduleEntity>) response
                            .getScheduleList();

                    boolean showpay = false;
                    if (!TextUtils.isEmpty(response.getCanPay()) &&
                            ("1".equals(response.getCanPay()) || "2".equals(
                                    response.getCanPay()))) {
                        showpay = true;
                    }
                    updateListView(entities, showpay);
                }
                mAdapter.notifyDataSetChanged();

                // A zero-delay message still runs only after this callback returns, so
                // onRefreshComplete is called once the new adapter is in place.
                udpateUIHandler.sendEmptyMessageDelayed(0, 0);
                // curPage advances on every success, including the response to a pull-down that
                // reset it to 1, so the next pull-up asks for page 2.
                curPage++;
            }

            // Chooses between two displays by looking only at the first schedule's work time. If
            // it contains digits, schedules are grouped by work date into DoctorSchedulesAdapter2;
            // otherwise they go into the flat mDatas list with DoctorSchedulesAdapter. Outside
            // delegate-only mode, delegation-only schedules are removed from the passed list, and
            // show_delegation_bottom records whether any existed.
            private void updateListView(ArrayList<DoctorScheduleEntity> sch_entities, boolean showpay) {
                boolean show_delegation_bottom = false;
                ArrayList<DoctorScheduleEntity> will_deleted;
                ArrayList<DoctorScheduleEntity> entities = sch_entities;

                if (entities.size() > 0) {
                    String workTime = entities.get(0).getWorkTime();
                    if (DigitUtils.hasNumeric(workTime)) {// 工作时间含数字时按日期分组显示
                        ArrayList<DoctorScheduleGroup> groups = new ArrayList<DoctorScheduleGroup>();
                        // The set keeps one entry per work date with spaces stripped, so each date
                        // yields exactly one group.
                        HashSet<String> mWorkDateSet = new HashSet<String>();
                        will_deleted = new ArrayList<DoctorScheduleEntity>();
                        for (DoctorScheduleEntity entity : entities) {
                            // In delegate-only mode every entry has already passed the delegation
                            // filter, so only its date is collected.
                            if (delegate_only) {
                                String wordDate = entity.getWorkDate();
                                wordDate = wordDate.replaceAll(" ", "");
                                mWorkDateSet.add(wordDate);
                                continue;
                            }

                            if (Integer.parseInt(entity.getCanDelegate()) == 1
                                    && Integer.parseInt(entity.getCanReservate()) == 0) {
                                will_deleted.add(entity);
                                show_delegation_bottom = true;
                                continue;
                            }

                            String wordDate = entity.getWorkDate();
                            wordDate = wordDate.replaceAll(" ", "");
                            mWorkDateSet.add(wordDate);
                        }
                        if (!delegate_only) {
                            entities.removeAll(will_deleted);
                        }
                        // 根据工作日期去分组
                        for (String workDate : mWorkDateSet) {
                            DoctorScheduleGroup group = new DoctorScheduleGroup();
                            group.workDate = workDate;
                            // Both dates are parsed at midnight, so dividing the millisecond
                            // difference gives whole days. A date one day after today gives
                            // 86,400,000 ms and diffDays 1, labelled "明天"; two days ahead gives
                            // "后天".
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                Date d1 = sdf.parse(group.workDate);
                                Date d2 = new Date();
                                String date_str = sdf.format(d2);
                                d2 = sdf.parse(date_str);
                                long diffDays = (d1.getTime() - d2.getTime()) / 1000 / 60 / 60 / 24;
                                if (diffDays == 1) {
                                    group.day_of_week = "明天";
                                } else if (diffDays == 2) {
                                    group.day_of_week = "后天";
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // Today, past dates, dates three or more days ahead, and dates that
                            // failed to parse all fall through to a weekday name. The substrings
                            // assume the "yyyy-MM-dd" layout, and a shorter string throws
                            // StringIndexOutOfBoundsException.
                            if (StringUtils.isEmpty(group.day_of_week)) {
                                int year = Integer.parseInt(workDate.substring(0, 4));
                                int month = Integer.parseInt(workDate.substring(5, 7));
                                int day = Integer.parseInt(workDate.substring(8, 10));
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(year, month - 1, day);
                                // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so
                                // subtracting 1 passes 0..6 to DateUtil.getWeekDay.
                                group.day_of_week = DateUtil.getWeekDay(calendar.get(Calendar.DAY_OF_WEEK) - 1);
                            }

                            groups.add(group);
                        }
                        // Each schedule joins the group whose date equals its own space-stripped
                        // work date. Dates are unique in the set, so the break only ends the
                        // search early.
                        for (DoctorScheduleEntity entity : entities) {
                            for (DoctorScheduleGroup group : groups) {
                                if (entity.getWorkDate().replaceAll(" ", "").equals(group.workDate)) {
                                    group.entities.add(entity);
                                    break;
                                }
                            }
                        }
                        // 按日期将每组中时间升序排列
                        sortGroup(groups);

                        // Only this response's schedules are grouped here. mDatas is neither read
                        // nor filled on this path, and a new adapter replaces the previous one.
                        mAdapter = new DoctorSchedulesAdapter2(getActivity(), groups,
                                appointmentDoc, show_head, delegate_only, show_delegation_bottom, showpay);

                        ((DoctorSchedulesAdapter2) mAdapter)
                                .setOnItemClickListener(new MyItemClickListener<DoctorScheduleEntity>() {

                                    @Override
                                    public void onItemClick(DoctorScheduleEntity t) {
                                        // A logged-in user goes through the card step chosen by
                                        // hosFlag. Otherwise LoginActivity is started with request
                                        // code 20, and onActivityResult handles its result.
                                        IAuthority loginAuthor = UserInfoManager.getInstance()
                                                .getCurrentUser(DoctorSchedulesActivity.this);
                                        if (loginAuthor.hasAuthor()) {
                                            if (hosFlag.equals("1")) {
                                                // 30 * 1000 ms gives both reservation requests a
                                                // 30-second timeout before the card step.
                                                request_reserve.setTimeout(30 * 1000);
                                                request_delegate_reserve.setTimeout(30 * 1000);
                                                showInputCardDialog(t);
                                            } else if (hosFlag.equals("2")) {
                                                request_reserve.setTimeout(30 * 1000);
                                                request_delegate_reserve.setTimeout(30 * 1000);
                                                Intent intent = new Intent(DoctorSchedulesActivity.this,
                                                        Person_card_Activity.class);
                                                intent.putExtra("srcType", 2);
                                                intent.putExtra("sch", t);
                                                // With request code 1, the picked card and the "sch"
                                                // schedule come back through onActivityResult.
                                                startActivityForResult(intent, 1);
                                            } else {
                                                if (DelegationHelper.isDelegation(t)) {
                                                    showDelegateDialog(t);
                                                } else {
                                                    showResverDialog(t);
                                                }
                                            }

                                        } else {
                                            Intent intent = new Intent(DoctorSchedulesActivity.this, LoginActivity.class);
                                            UmengAnalysis.LoginEnter(getActivity());
                                            startActivityForResult(intent, 20);
                                        }
                                    }

                                });
                        plvHospital.setAdapter(mAdapter);

                    } else {
                        // Flat path: applies the same delegation-only filter as the grouped path,
                        // and only outside delegate-only mode.
                        will_deleted = new ArrayList<DoctorScheduleEntity>();
                        for (DoctorScheduleEntity entity : entities) {
                            if (!delegate_only) {
                                if (Integer.parseInt(entity.getCanDelegate()) == 1
                                        && Integer.parseInt(entity.getCanReservate()) == 0) {
                                    will_deleted.add(entity);
                                    show_delegation_bottom = true;
                                }
                            }
                        }
                        if (!delegate_only) {
                            entities.removeAll(will_deleted);
                        }

                        // Appended to mDatas, so after a pull-up the earlier pages stay in the
                        // list and the sort below covers all of them.
                        mDatas.addAll(entities);

                        Collections.sort(mDatas, new DocSchDateComparator());
                        {
                            // Items with SchState 1 are moved to the end, and both parts keep
                            // their date order; for example [A(0), B(1), C(0)] becomes [A, C, B].
                            // Integer.valueOf throws if SchState is not numeric.
                            ArrayList<DoctorScheduleEntity> outOfDate_item = new ArrayList<DoctorScheduleEntity>();
                            for (DoctorScheduleEntity temp_dp_entity : mDatas) {
                                if (Integer.valueOf(temp_dp_entity.getSchState()) == 1) {
                                    outOfDate_item.add(temp_dp_entity);
                                }
                            }
                            mDatas.removeAll(outOfDate_item);
                            mDatas.addAll(outOfDate_item);
                        }
                        mAdapter = new DoctorSchedulesAdapter(getActivity(), mDatas, appointmentDoc,
                                show_head, delegate_only, showpay);
                        // hasDelegation is set from whether any delegation-only schedule was
                        // removed above.
                        if (show_delegation_bottom == true) {
                            ((DoctorSchedulesAdapter) mAdapter).hasDelegation = true;
                        } else {
                            ((DoctorSchedulesAdapter) mAdapter).hasDelegation = false;
                        }
                        ((DoctorSchedulesAdapter) mAdapter)
                                .setOnItemClickListener(new MyItemClickListener<DoctorScheduleEntity>() {

                                    @Override
                                    public void onItemClick(DoctorScheduleEntity t) {
                                        IAuthority loginAuthor = UserInfoManager.getInstance()
                                                .getCurrentUser(DoctorSchedulesActivity.this);
                                        if (loginAuthor.hasAuthor()) {
                                            if (hosFlag.equals("1")) {
                                                request_reserve.setTimeout(30 * 1000);
                                                request_delegate_reserve.setTimeout(30 * 1000);
                                                showInputCardDialog(t);
                                            } else if (hosFlag.equals("2")) {
                                                request_reserve.setTimeout(30 * 1000);
                                                request_delegate_reserve.setTimeout(30 * 1000);
                                                Intent intent = new Intent(DoctorSchedulesActivity.this,
                                                        Person_card_Activity.class);
                                                intent.putExtra("srcType", 2);
                                                intent.putExtra("sch", t);
                                                startActivityForResult(intent, 1);
                                            } else {
                                                if (DelegationHelper.isDelegation(t)) {
                                                    showDelegateDialog(t);
                                                } else {
                                                    showResverDialog(t);
                                                }
                                            }

                                        } else {
                                            Intent intent = new Intent(DoctorSchedulesActivity.this, LoginActivity.class);
                                            UmengAnalysis.LoginEnter(getActivity());
                                            startActivityForResult(intent, 20);
                                        }
                                    }

                                });
                        plvHospital = (PullToRefreshListView) findViewById(R.id.plv_schedules);
                        plvHospital.setAdapter(mAdapter);
                    }
                } else {
                    // With an empty response nothing is added. On page 1 mDatas was already
                    // cleared, so the flat adapter is built over an empty list.
                    mDatas.addAll(entities);
                    mAdapter = new DoctorSchedulesAdapter(getActivity(), mDatas, appointmentDoc,
                            show_head, delegate_only, showpay);
                    plvHospital.setAdapter(mAdapter);
                }
            }

            // On error the progress dialog is hidden and the refresh animation ended, but curPage
            // and the current adapter stay as they were.
            @Override
            public void onResponseError(String erroMessage) {
                super.onResponseError(erroMessage);
                hideProgressDialog();
                udpateUIHandler.sendEmptyMessageDelayed(0, 0);
            }

            @Override
            public void onResponseLocal(DoctorScheduleListResponse response) {

            }

        });
    }

    /**
     * Orders groups by date with GroupComparator, then orders the schedules inside each group by
     * time with DocSchComparator.
     */
    protected void sortGroup(
            ArrayList<DoctorScheduleGroup> groups) {
        Collections.sort(groups, new GroupComparator());
        for (DoctorScheduleGroup group : groups) {
            sortGroup(group);
        }
    }

    private void sortGroup(
            DoctorScheduleGroup group) {
        ArrayList<DoctorScheduleEntity> entities = group.entities;

        Collections.sort(entities, new DocSchComparator());
    }

    /**
     * Listener for delegated reservations. userStat "1" opens Bind12320 with temp_entity's
     * schedule data, and the switch on the HTTP state still runs afterwards and shows its own
     * message.
     */
    private void initAddDelegateAppointmentRequest() {
        request_delegate_reserve = new ReserveRequest<CreateReservationInfoResponse>(
                getActivity());
        request_delegate_reserve.setResponseListener(new BaseRequest.GsonResponseListener<CreateReservationInfoResponse>() {
            @Override
            public void onResponseSuccess(CreateReservationInfoResponse response) {
                hideProgressDialog();
                if ("1".equals(response.getUserStat())) {
                    Intent intent = new Intent(getActivity(), Bind12320.class);
                    intent.putExtra("HosCode", appointmentDoc.getHosCode());
                    intent.putExtra("DepId", appointmentDoc.getDepId());
                    intent.putExtra("DocId", appointmentDoc.getDocId());
                    intent.putExtra("SchCode", temp_entity.getSchCode());
                    intent.putExtra("CardNum", cardNum);
                    intent.putExtra("CardPassword", cardPassword);
                    intent.putExtra("appointmentDoc", appointmentDoc);
                    intent.putExtra("delegation", true);
                    intent.putExtra("delegateDate", temp_entity.getDelegateDate());
                    intent.putExtra("reserveDate", temp_entity.getWorkDate() + " " + temp_entity.getWorkTime());
                    intent.putExtra("price", temp_entity.getCharge());
                    startActivity(intent);
                }

                switch (response.getHttpState()) {
                    case SUCCESS:
                        // The toast lasts 1000 ms, and dismissToastDialog is posted on mHandler
                        // after the same delay.
                        ToastBuilder.showToast(getActivity(), "委托预约成功,请到我的委托查看", R.drawable.toast_finished, 1000);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissToastDialog();
                            }
                        }, 1000);
                        break;
                    case WARNING:
                        ToastBuilder.showToast(getActivity(),
                                response.getWarningMessage(), R.drawable.toast_gantanhao, 1000);
                        break;
                    case FAIL:
                        // userStat "-1" shows the password error dialog instead of the server's
                        // error text. An empty error text shows nothing.
                        if ("-1".equals(response.getUserStat())) {
                            UserInfoManager.getInstance().showUserPwdErrorDialog(mContext,
                                    response.getUserStat());
                        } else {
                            if (!StringUtils.isEmpty(response.getErrorMessage())) {
                                ToastBuilder.showToast(getActivity(),
                                        response.getErrorMessage(), R.drawable.toast_gantanhao, 1000);
                            }
                        }
                        break;
                    default:
                        ToastBuilder.showToast(getActivity(), "未知错误,请稍后再试!", R.drawable.toast_gantanhao, 1000);
                        break;
                }
            }

            @Override
            public void onResponseLocal(CreateReservationInfoResponse response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                // Every transport error gives the same generic network message; the error text
                // passed in is not shown.
                hideProgressDialog();
                ToastBuilder.showToast(getActivity(), "网络状况不好,请稍后再试!", R.drawable.toast_gantanhao, 1000);
            }
        });
    }

    /**
     * Listener for normal reservations. Like the delegation listener it opens Bind12320 for
     * userStat "1" before handling the HTTP state, but it sends no delegation extras, and on
     * success it shows AppointmentResultDialog with the returned reservation info.
     */
    private void initAddAppointmentRequest() {
        request_reserve = new ReserveRequest<CreateReservationInfoResponse>(
                getActivity(),
                new BaseRequest.GsonResponseListener<CreateReservationInfoResponse>() {

                    @Override
                    public void onResponseSuccess(CreateReservationInfoResponse response) {
                        hideProgressDialog();

                        if ("1".equals(response.getUserStat())) {
                            Intent intent = new Intent(getActivity(), Bind12320.class);
                            intent.putExtra("HosCode", appointmentDoc.getHosCode());
                            intent.putExtra("DepId", appointmentDoc.getDepId());
                            intent.putExtra("DocId", appointmentDoc.getDocId());
                            intent.putExtra("SchCode", temp_entity.getSchCode());
                            intent.putExtra("CardNum", cardNum);
                            intent.putExtra("CardPassword", cardPassword);
                            intent.putExtra("appointmentDoc", appointmentDoc);
                            startActivity(intent);
                        }
                        switch (response.getHttpState()) {
                            case SUCCESS:
                                // Exceptions from the analytics call are swallowed so they cannot
                                // stop the result dialog.
                                try {
                                    UmengAnalysis.NewReserveOrder(getActivity());
                                } catch (Exception e) {
                                }

                                // The confirmation dialog, if one is open, is closed before the
                                // result dialog appears.
                                if (confirmDialog != null && confirmDialog.isShowing()) {
                                    confirmDialog.dismiss();
                                }
                                AppointmentResultDialog successDialog = new AppointmentResultDialog(
                                        DoctorSchedulesActivity.this, R.style.dialog_warn, response.getReservationInfo(), appointmentDoc);
                                successDialog.show();
                                break;
                            case WARNING:
                                // The warning shows the code and the message separated by a space.
                                ToastBuilder.showWarnToast(mContext, response.getWarningCode() + " " + response.getWarningMessage());
                                break;
                            case FAIL:
                                if ("-1".equals(response.getUserStat())) {
                                    UserInfoManager.getInstance().showUserPwdErrorDialog(mContext,
                                            response.getUserStat());
                                } else {
                                    if (!StringUtils.isEmpty(response.getErrorMessage())) {
                                        ToastBuilder.showToast(getActivity(),
                                                response.getErrorMessage(), R.drawable.toast_gantanhao, 1000);
                                    }
                                }
                                break;
                            default:
                                ToastBuilder.showWarnToast(mContext, "未知错误,请稍后再试!");
                                break;
                        }
                    }

                    @Override
                    public void onResponseLocal(CreateReservationInfoResponse response) {

                    }

                    @Override
                    public void onResponseError(String erroMessage) {
                        // The error text from the request is shown as it is in a warning dialog.
                        hideProgressDialog();
                        showWarnDialog(erroMessage);
                    }
                });

    }

    private void initView() {
        setBackHomeEnable(true);
        tx_title = (TextView) findViewById(R.id.tx_top_title);
        tx_title.setText(getString(R.string.appointment_order));
    }

    /**
     * Opens DoctorDescActivity with the same doctor; the View parameter lets it serve as a click
     * handler.
     */
    public void doctorDesc(View v) {
        Intent intent = new Intent(this, DoctorDescActivity.class);
        intent.putExtra("doctor", appointmentDoc);
        startActivity(intent);
    }

    private void initList() {
        plvHospital = (PullToRefreshListView) findViewById(R.id.plv_schedules);
        // Horizontal padding is cleared while the existing top and bottom padding are kept.
        plvHospital.setPadding(0, plvHospital.getPaddingTop(), 0, plvHospital.getPaddingBottom());
        plvHospital.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Logger.e("下拉刷新", "");
                if (request_list != null) {
                    // Any list request still running is cancelled before the reset page is posted.
                    request_list.cancel();
                }
                curPage = 1;
                loadData(curPage, pageSize, "");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Logger.e("上拉加载更多", "");
                if (request_list != null) {
                    request_list.cancel();
                }
                // Pull-up reuses curPage, which the last success already advanced to the next
                // page.
                loadData(curPage, pageSize, "");
            }

        });
    }

    private void setListener() {
    }

    /**
     * Posts the list request with paging, the doctor's hospital, department and doctor codes, and
     * ReserveType "0". Page index and size are sent as decimal strings, and results arrive in the
     * listener built by initRequest.
     */
    private void loadData(int pageIndex, int pageSize, String token) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, 2);
        StringUtils.getStringDate(cal.getTime());
        cal.add(Calendar.DAY_OF_YEAR, 5);
        StringUtils.getStringDate(cal.getTime());

        Map<String, String> params = new HashMap<String, String>();
        Logger.e("HosCode", "" + appointmentDoc.getHosCode());
        Logger.e("DepId", "" + appointmentDoc.getDepId());
        Logger.e("DocId", "" + appointmentDoc.getDocId());
        params.put("Token", token);
        params.put("PageIndex", pageIndex + "");
        params.put("PageSize", pageSize + "");
        params.put("HosCode", appointmentDoc.getHosCode());
        params.put("DepId", appointmentDoc.getDepId());
        params.put("DocId", appointmentDoc.getDocId());
        params.put("ReserveType", "0");
        request_list.post(params);
    }

    /**
     * Builds the delegation parameters through the request, sends them, and records the analytics
     * event. The response goes to the listener set in initAddDelegateAppointmentRequest.
     */
    private void addDelegateAppointment(String hosCode, String depId, String docId,
                                        String schCode, String cardNo, String cardPassword, String checkCode,
                                        String DelegateTime, String ReservedTime, String Price) {
        Map<String, String> params = request_delegate_reserve.makeDelegationReserveParams(
                hosCode, depId, docId, schCode, cardNo, cardPassword, checkCode,
                DelegateTime, ReservedTime, Price);
        request_delegate_reserve.sendRequest(params);
        UmengAnalysis.submitDelegateOrder(getActivity());
    }

    private void addAppointment(String hosCode, String depId, String docId, String schCode,
                                String cardNo, String cardPassword, String checkCode) {
        Map<String, String> params = request_reserve.makeReserveParams(hosCode, depId, docId,
                schCode, cardNo, cardPassword, checkCode);
        request_reserve.sendRequest(params);
        UmengAnalysis.submitOrder(getActivity());
    }

    /**
     * Compares schedules by work time parsed with the "HH:mm" field format. parse reads only a
     * leading time, so "08:30-09:00" compares as 08:30, and a value that fails to parse makes the
     * pair compare equal.
     */
    private class DocSchComparator implements Comparator<DoctorScheduleEntity> {

        @Override
        public int compare(DoctorScheduleEntity e1, DoctorScheduleEntity e2) {
            int i;
            String workTime = e1.getWorkTime();
            String workTime2 = e2.getWorkTime();
            workTime.replaceAll(" ", "");
            workTime2.replaceAll(" ", "");
            try {
                Date d1 = sdf.parse(workTime);
                Date d2 = sdf.parse(workTime2);
                i = d1.compareTo(d2);
            } catch (ParseException e) {
                e.printStackTrace();
                i = 0;
            }
            return i;
        }

    }

    /**
     * Compares schedules by work date parsed as "yyyy-MM-dd"; a pair that fails to parse compares
     * equal. Collections.sort is stable, so same-day schedules keep the order in which they were
     * added.
     */
    public class DocSchDateComparator implements Comparator<DoctorScheduleEntity> {
        @Override
        public int compare(DoctorScheduleEntity e1, DoctorScheduleEntity e2) {
            int i;
            String workTime = e1.getWorkDate();
            String workTime2 = e2.getWorkDate();
            workTime.replaceAll(" ", "");
            workTime2.replaceAll(" ", "");
            try {
                Date d1 = sdf2.parse(workTime);
                Date d2 = sdf2.parse(workTime2);
                i = d1.compareTo(d2);
            } catch (ParseException e) {
                e.printStackTrace();
                i = 0;
            }
            return i;
        }
    }

    /**
     * Shared by the three comparators, which reach them through the enclosing activity.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * One date group for DoctorSchedulesAdapter2. It holds workDate without spaces, its label
     * ("明天", "后天" or a weekday from DateUtil), and its schedules, which are in time order once
     * sortGroup has run.
     */
    public class DoctorScheduleGroup {
        public String workDate = "";
        public String day_of_week = "";
        public String price = "";
        public ArrayList<DoctorScheduleEntity> entities = new ArrayList<DoctorScheduleEntity>();
    }

    /**
     * Orders groups by workDate parsed as "yyyy-MM-dd"; this is needed because the HashSet gives
     * no order. Dates that fail to parse compare equal.
     */
    private class GroupComparator implements
            Comparator<DoctorScheduleGroup> {

        @Override
        public int compare(DoctorScheduleGroup g1, DoctorScheduleGroup g2) {
            int i;
            String workTime = g1.workDate;
            String workTime2 = g2.workDate;
            workTime.replaceAll(" ", "");
            workTime2.replaceAll(" ", "");
            try {
                Date d1 = sdf2.parse(workTime);
                Date d2 = sdf2.parse(workTime2);
                i = d1.compareTo(d2);
            } catch (ParseException e) {
                e.printStackTrace();
                i = 0;
            }
            return i;
        }

    }

    View empty_view;
    /**
     * Only stops the pull-to-refresh animation; the message content is ignored.
     */
    private Handler udpateUIHandler = new Handler() {
        public void handleMessage(Message msg) {
            plvHospital.onRefreshComplete();
        };
    };
}
