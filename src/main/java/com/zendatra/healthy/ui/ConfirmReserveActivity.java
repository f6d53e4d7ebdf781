/*
 * Confirms a registration booking before it is submitted. onCreate reads the hospital, department,
 * schedule, card and payment options from the launching Intent. initViews then fills the summary
 * from one of two sources: the NormalSchEntity for an ordinary booking (isNormal true), or the
 * DoctorEntity plus DoctorScheduleEntity for an expert booking. The commit button either offers a
 * pay choice when canPay is 1, sends users whose status is "0" to RegisterOtherInfoWhenAppoint, or
 * calls addAppointment. addAppointment sends the booking through one lazily built ReserveRequest,
 * whose listener routes the reply by user status and HTTP state.
 */
package com.zendatra.healthy.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.DoctorEntity;
import com.zendatra.healthy.entity.DoctorScheduleEntity;
import com.zendatra.healthy.entity.NormalSchEntity;
import com.zendatra.healthy.entity.response.CreateReservationInfoResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.request.ReserveRequest;
import com.zendatra.healthy.ui.widget.AppointmentResultDialog;
import com.zendatra.healthy.ui.widget.DialogChoosePay;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import java.util.Map;

/**
 * 确认预约页面
 *
 * 普通挂号和专家挂号
 */

public class ConfirmReserveActivity extends BaseActivity {
    TextView tv_price, tv_hosName, tv_docName, tv_depName, tv_cure_date,
            tv_patientName, tv_patient_phone;
    View lay_docName;
    Button btn_commit;

    int canPay = 0; // 预约是否支付，判断是否弹出支付框,0不支付，1支付，2直接支付
    /**
     * Sent to the server as the "PayDirect" parameter. It is 1 when canPay is 2, and 0 when canPay
     * is 0 or unreadable. When canPay is 1 it stays 0 until one of the pay-choice dialog buttons
     * overwrites it, so it must be assigned before addAppointment reads it.
     */
    int payDirect = 0; // 是否直接支付

    /**
     * Read only on the expert path (isNormal false); on the ordinary path it is forwarded as the
     * "appointmentDoc" extra but never dereferenced.
     */
    DoctorEntity mDoctorEntity;
    DoctorScheduleEntity mDoctorScheduleEntity;
    /**
     * Built on first use by initAddAppointmentRequest and then reused for every later submission
     * from this screen, so the same listener handles all replies.
     */
    private ReserveRequest<CreateReservationInfoResponse> request_reserve;

    boolean isNormal = false;// 是否是普通挂号

    /**
     * 参数从挂号页面传过来
     */
    String hosCode = "";// 医院代码
    String depId = "";// 科室代码
    String docId = "";// 医生id
    String schCode = "";// 排班id
    String cardNum;// 号卡号
    String cardPassword;

    private String hosName = "";
    private String depName = "";
    /**
     * Supplies the date, charge and schedule code on the ordinary path only; the expert path uses
     * mDoctorScheduleEntity instead.
     */
    NormalSchEntity mNormalSchEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All extras are read before the layout is set, because initViews depends on isNormal and
        // the entities being populated already.
        isNormal = getIntent().getBooleanExtra("isNormal", false);
        hosCode = getIntent().getStringExtra("HosCode");
        depId = getIntent().getStringExtra("DepId");
        docId = getIntent().getStringExtra("DocId");
        schCode = getIntent().getStringExtra("SchCode");
        cardNum = getIntent().getStringExtra("CardNum");
        cardPassword = getIntent().getStringExtra("CardPassword");
        hosName = getIntent().getStringExtra("HosName");
        depName = getIntent().getStringExtra("DepName");

        mNormalSchEntity = (NormalSchEntity) getIntent().getSerializableExtra(
                "NormalSchEntity");

        // The layout must be inflated here, before initViews calls findViewById, or every view
        // lookup would return null.
        setContentView(R.layout.activity_confirm_reserve);
        try {
            // A missing "canPay" extra makes getStringExtra return null, and parseInt then throws,
            // so any absent or non-numeric value falls back to 0 (no payment). For example, "2"
            // gives canPay 2 and payDirect 1, while "abc" gives canPay 0 and payDirect 0.
            canPay = Integer
                    .parseInt(getIntent().getStringExtra("canPay"));
        } catch (Exception e) {
            canPay = 0;
        }
        // Only 2 and 0 assign payDirect here. A value of 1 leaves it at its default of 0 until the
        // user picks an option in the pay dialog, and any other number such as 3 also leaves it at
        // 0.
        if (canPay == 2) {
            payDirect = 1;
        } else if (canPay == 0) {
            payDirect = 0;
        }

        mDoctorScheduleEntity = (DoctorScheduleEntity) getIntent()
                .getSerializableExtra("DoctorScheduleEntity");
        mDoctorEntity = (DoctorEntity) getIntent().getSerializableExtra(
                "DoctorEntity");

        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleName("确认预约");

        lay_docName = findViewById(R.id.lay_docName);
        // An ordinary booking has no specific doctor, so the doctor row is hidden and tv_docName
        // is never filled on that path.
        if (isNormal) {
            lay_docName.setVisibility(View.GONE);
        } else {
            lay_docName.setVisibility(View.VISIBLE);
        }

        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_hosName = (TextView) findViewById(R.id.tv_hosName);
        tv_docName = (TextView) findViewById(R.id.tv_docName);
        tv_depName = (TextView) findViewById(R.id.tv_depName);
        tv_cure_date = (TextView) findViewById(R.id.tv_cure_date);
        tv_patientName = (TextView) findViewById(R.id.tv_patientName);
        tv_patient_phone = (TextView) findViewById(R.id.tv_patient_phone);
        btn_commit = (Button) findViewById(R.id.btn_commit);

        // The two branches read the same summary fields from different sources. Hospital and
        // department names come from the Intent extras for ordinary bookings, and from
        // mDoctorEntity for expert bookings. The patient name and phone come from the signed-in
        // user in both cases.
        if (isNormal) {
            tv_hosName.setText(hosName);
            tv_depName.setText(depName);
            tv_cure_date.setText(mNormalSchEntity.getWorkDate());
            tv_patientName.setText(getRealName());
            tv_patient_phone.setText(getUserPhone());
            // The charge text is shown with a space and the yuan unit appended, so a charge of "5"
            // displays as "5 元".
            tv_price.setText(mNormalSchEntity.getCharge() + " 元");
        } else {
            tv_hosName.setText(mDoctorEntity.getHosName());
            tv_docName.setText(mDoctorEntity.getDocName());
            tv_depName.setText(mDoctorEntity.getDepName());
            tv_cure_date.setText(mDoctorScheduleEntity.getWorkDate());
            tv_patientName.setText(getRealName());
            tv_patient_phone.setText(getUserPhone());
            tv_price.setText(mDoctorScheduleEntity.getCharge() + " 元");
        }

        btn_commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // With canPay 1 the user chooses how to pay before anything is sent. The dialog
                // shows the charge enlarged to 1.5 times the normal text size, followed by the
                // unit.
                if (canPay == 1) {
                    final DialogChoosePay mDialogChoosePay = new DialogChoosePay(
                            getActivity(), R.style.MyDialogStyleBottom);
                    Button btn1 = mDialogChoosePay.getBtn1();
                    Button btn2 = mDialogChoosePay.getBtn2();
                    mDialogChoosePay.getContent().setText("您的挂号费:");
                    SpannableString span = new SpannableString(isNormal ? mNormalSchEntity.getCharge()
                            : mDoctorScheduleEntity.getCharge());
                    span.setSpan(new RelativeSizeSpan(1.5f), 0, span.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mDialogChoosePay.getContent().append(span);
                    mDialogChoosePay.getContent().append(" 元");

                    btn1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            showProgressDialog(false, "预约中...");
                            // btn1 sends the booking with PayDirect "0". It must set the field
                            // before calling addAppointment, which copies payDirect into the
                            // request parameters.
                            payDirect = 0;
                            mDialogChoosePay.dismiss();
                            if (isNormal) {
                                // The ordinary booking passes an empty doctor id and takes the
                                // schedule code from mNormalSchEntity, while hospital and
                                // department codes come from the Intent extras.
                                addAppointment(hosCode, depId, "", mNormalSchEntity.getSchCode(), cardNum, cardPassword, "");// 普通挂号
                            } else {
                                addAppointment(mDoctorEntity.getHosCode(), mDoctorEntity.getDepId(), mDoctorEntity.getDocId(),
                                        mDoctorScheduleEntity.getSchCode(), cardNum, cardPassword, "");// 专家挂号
                            }
                        }
                    });
                    btn2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            showProgressDialog(false, "预约中...");
                            // btn2 is the same as btn1 except that it sends PayDirect "1".
                            payDirect = 1;
                            mDialogChoosePay.dismiss();
                            if (isNormal) {
                                addAppointment(hosCode, depId, "", mNormalSchEntity.getSchCode(), cardNum, cardPassword, "");// 普通挂号
                            } else {
                                addAppointment(mDoctorEntity.getHosCode(), mDoctorEntity.getDepId(), mDoctorEntity.getDocId(),
                                        mDoctorScheduleEntity.getSchCode(), cardNum, cardPassword, "");// 专家挂号
                            }
                        }
                    });
                    mDialogChoosePay.show();

                } else {

                    // Without the pay dialog, a user status of "0" means patient details must be
                    // filled in first. The booking data and current payDirect are handed to
                    // RegisterOtherInfoWhenAppoint instead of submitting here. Any other status
                    // submits directly.
                    if (isNormal) {
                        if ("0".equals(getUserStat())) {
                            // 首先绑定就诊人信息
                            Intent intent = new Intent(
                                    getActivity(),
                                    RegisterOtherInfoWhenAppoint.class);
                            intent.putExtra("isNormal", true);
                            intent.putExtra("HosCode", hosCode);
                            intent.putExtra("DepId", depId);
                            intent.putExtra("SchCode", mNormalSchEntity
                                    .getSchCode());
                            intent.putExtra("CardNum", cardNum);
                            intent.putExtra("CardPassword", cardPassword);
                            intent.putExtra("HosName", hosName);
                            intent.putExtra("DepName", depName);
                            intent.putExtra("payDirect", payDirect);
                            startActivity(intent);
                        } else {
                            addAppointment(hosCode, depId, "", mNormalSchEntity.getSchCode(), cardNum, cardPassword, "");// 普通挂号
                        }
                    } else {
                        if ("0".equals(getUserStat())) {
                            // 首先绑定就诊人信息
                            Intent intent = new Intent(
                                    getActivity(),
                                    RegisterOtherInfoWhenAppoint.class);
                            // The expert hand-off passes the doctor id and the whole DoctorEntity,
                            // but not HosName or DepName, unlike the ordinary hand-off above.
                            intent.putExtra("HosCode", mDoctorEntity.getHosCode());
                            intent.putExtra("DepId", mDoctorEntity.getDepId());
                            intent.putExtra("DocId", mDoctorEntity.getDocId());
                            intent.putExtra("SchCode",
                                    mDoctorScheduleEntity.getSchCode());
                            intent.putExtra("CardNum", cardNum);
                            intent.putExtra("CardPassword", cardPassword);
                            intent.putExtra("appointmentDoc", mDoctorEntity);
                            intent.putExtra("payDirect", payDirect);
                            startActivity(intent);
                        } else {
                            addAppointment(mDoctorEntity.getHosCode(), mDoctorEntity.getDepId(), mDoctorEntity.getDocId(),
                                    mDoctorScheduleEntity.getSchCode(), cardNum,
                                    cardPassword, "");// 专家挂号
                        }
                    }
                }

            }
        });

    }// end initviews

    /** 预约挂号 */
    private void addAppointment(String hosCode, String depId,
                                String docId, String schCode, String cardNo, String cardPassword,
                                String checkCode) {
        // The checkCode argument is always an empty string in the calls shown.
        showProgressDialog(false, "预约中...");
        // The request object is created only once per activity instance; later calls reuse it and
        // its listener.
        if (request_reserve == null) {
            initAddAppointmentRequest();
        }
        Map<String, String> params = request_reserve.makeReserveParams(hosCode, depId, docId, schCode, cardNo, cardPassword, checkCode);
        // PayDirect is added after makeReserveParams builds the map, so it reflects whichever
        // value the pay dialog or onCreate last stored.
        params.put("PayDirect", payDirect + "");
        request_reserve.sendRequest(params);

        // The order analytics event is recorded when the booking is sent, not when a reply
        // arrives, so failed bookings are counted as well.
        UmengAnalysis.submitOrder(getActivity());// 下单
    }

    /** 新增预约 */
    private void initAddAppointmentRequest() {
        request_reserve = new ReserveRequest<CreateReservationInfoResponse>(
                getActivity(), new BaseRequest.GsonResponseListener<CreateReservationInfoResponse>() {
            @Override
            public void onResponseSuccess(CreateReservationInfoResponse response) {
                // The progress dialog is hidden before any routing, so it does not stay on screen
                // behind a redirect or result dialog.
                hideProgressDialog();
                // A user status of "0" opens the patient-details screen and "1" opens Bind12320.
                // Both screens receive the same extras, including isNormal, so they can rebuild
                // either booking type. The status check does not return, so the switch on the HTTP
                // state below still runs after a redirect.
                if ("0".equals(response.getUserStat())) {
                    // 跳转到绑定就诊人页面
                    Intent intent = new Intent(getActivity(), RegisterOtherInfoWhenAppoint.class);
                    intent.putExtra("HosCode", isNormal ? hosCode : mDoctorEntity.getHosCode());
                    intent.putExtra("DepId", isNormal ? depId : mDoctorEntity.getDepId());
                    intent.putExtra("DocId", isNormal ? "" : mDoctorEntity.getDocId());
                    intent.putExtra("SchCode", isNormal ? mNormalSchEntity.getSchCode() : mDoctorScheduleEntity.getSchCode());
                    intent.putExtra("HosName", hosName);
                    intent.putExtra("DepName", depName);
                    intent.putExtra("CardNum", cardNum);
                    intent.putExtra("CardPassword", cardPassword);
                    intent.putExtra("appointmentDoc", mDoctorEntity);
                    intent.putExtra("payDirect", payDirect);
                    intent.putExtra("isNormal", isNormal);
                    startActivity(intent);
                } else if ("1".equals(response.getUserStat())) {
                    // 跳转到绑定卡号页面
                    Intent intent = new Intent(getActivity(), Bind12320.class);
                    intent.putExtra("HosCode", isNormal ? hosCode : mDoctorEntity.getHosCode());
                    intent.putExtra("DepId", isNormal ? depId : mDoctorEntity.getDepId());
                    intent.putExtra("DocId", isNormal ? "" : mDoctorEntity.getDocId());
                    intent.putExtra("SchCode", isNormal ? mNormalSchEntity.getSchCode() : mDoctorScheduleEntity.getSchCode());
                    intent.putExtra("HosName", hosName);
                    intent.putExtra("DepName", depName);
                    intent.putExtra("CardNum", cardNum);
                    intent.putExtra("CardPassword", cardPassword);
                    intent.putExtra("appointmentDoc", mDoctorEntity);
                    intent.putExtra("payDirect", payDirect);
                    intent.putExtra("isNormal", isNormal);
                    startActivity(intent);
                }

                // The HTTP state selects the outcome shown, independently of the user-status
                // redirect above.
                switch (response.getHttpState()) {
                    case SUCCESS:
                        // Any exception from the analytics call is swallowed so that the result
                        // dialog is still shown.
                        try {
                            UmengAnalysis.NewReserveOrder(getActivity()); // 新预约单，友盟统计
                        } catch (Exception e) {
                        }
                        // The result dialog cannot be cancelled. For ordinary bookings it gets the
                        // hospital and department names from the Intent, and for expert bookings
                        // it gets the DoctorEntity.
                        if (isNormal) { // 普通挂号
                            AppointmentResultDialog successDialog = new AppointmentResultDialog(
                                    getActivity(), R.style.dialog_warn, response.getReservationInfo(), hosName, depName);
                            successDialog.setCancelable(false);
                            successDialog.show();
                        } else { // 专家挂号
                            AppointmentResultDialog successDialog = new AppointmentResultDialog(
                                    getActivity(), R.style.dialog_warn, response.getReservationInfo(), mDoctorEntity);
                            successDialog.setCancelable(false);
                            successDialog.show();
                        }

                        // A non-empty pay URL is opened with ACTION_VIEW, which hands it to
                        // whatever app handles that link. An empty or null URL skips this step.
                        if (!TextUtils.isEmpty(response.getPayUrl())) {
                            String url = response.getPayUrl();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }
                        break;
                    case WARNING:
                        // The warning code and message are joined with a single space into one
                        // toast text.
                        ToastBuilder.showWarnToast(mContext, new StringBuilder().append(response.getWarningCode()).append(" ").append(response.getWarningMessage()).toString());
                        break;
                    case FAIL:
                        // A user status of "-1" on failure goes to the shared password-error
                        // dialog. Any other failure shows the server's error message, and only
                        // when that message is not empty.
                        if ("-1".equals(response.getUserStat())) {
                            UserInfoManager.getInstance().showUserPwdErrorDialog(mContext, response.getUserStat());
                        } else {
                            if (!StringUtils.isEmpty(response.getErrorMessage())) {
                                ToastBuilder.showToast(getActivity(), response.getErrorMessage(), R.drawable.toast_gantanhao, 1000);
                            }
                        }
                        break;
                    default:
                        // Any other HTTP state, including null or unexpected values not matched
                        // above, shows a generic retry message.
                        ToastBuilder.showWarnToast(mContext, "未知错误,请稍后再试!");
                }
            }

            @Override
            public void onResponseLocal(CreateReservationInfoResponse response) {
            }

            @Override
            public void onResponseError(String erroMessage) {
                // On a transport error the progress dialog is hidden and the error text is shown
                // in a warning dialog, with no redirect.
                hideProgressDialog();
                showWarnDialog(erroMessage);
            }
        });
        // The reservation request is given a timeout of 30 * 1000, that is 30000.
        request_reserve.setTimeout(30 * 1000);
    }

}
