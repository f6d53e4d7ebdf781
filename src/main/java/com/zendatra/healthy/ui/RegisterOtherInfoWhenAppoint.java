/*
 * Collects the user's real name and an 18-character ID number before a booking is placed, then
 * sends either an ordinary reservation or a delegated one, depending on the "delegation" extra.
 * onCreate reads all booking details from the launching Intent, builds both ReserveRequest objects
 * through initRequest, and wires the confirm button. The button validates the input and calls
 * addAppointment or addDelegateAppointment. Each request listener copies any returned user status,
 * plus the typed name and ID, onto the saved current user, then reacts to the HTTP state. A user
 * status of "1" forwards the booking details to Bind12320 and calls
 * AppManager.finishActivitiesInTemp.
 */
package com.zendatra.healthy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.AppManager;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.DoctorEntity;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.entity.response.CreateReservationInfoResponse;
import com.zendatra.healthy.fragment.HomeFragment;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.request.ReserveRequest;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.ui.widget.AppointmentResultDialog;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.IDCardValidateUtil;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * 预约时补填实名信息(真实姓名和身份证号)后提交预约或委托预约
 */
public class RegisterOtherInfoWhenAppoint extends BaseActivity
{

    EditText et_real_name;
    EditText et_identy_id;
    Button btn_confirm;
    TextView account_label;
    View later;
    /**
     * Booking identifiers start as empty strings, but onCreate overwrites them with
     * getStringExtra, so any extra missing from the Intent leaves the field null.
     */
    String hosCode = "";
    String depId = "";
    String docId = "";
    String schCode = "";
    String cardNum = "";
    String cardPassword = "";
    private String hosName = "";
    private String depName = "";
    private DoctorEntity appointmentDoc;
    /**
     * When true, DocId is left out of the ordinary request and the success dialog is built from
     * hosName and depName; when false, DocId is sent and the dialog uses appointmentDoc.
     */
    boolean isNormal = false;
    /**
     * Chooses which request the confirm button sends, and therefore which listener handles the
     * reply.
     */
    boolean delegation = false;
    String delegateDate = "";
    String reserveDate = "";
    String price = "";
    /**
     * Sent only on the ordinary path, as the string "PayDirect".
     */
    int payDirect = 0;

    /**
     * Ordinary reservation request, created in initRequest, whose listener shows the result dialog
     * or the payment page.
     */
    private ReserveRequest<CreateReservationInfoResponse> request_reserve;

    /**
     * Delegated reservation request, created in initRequest, whose listener toasts success and
     * finishes this screen.
     */
    private ReserveRequest<CreateReservationInfoResponse> request_delegate_reserve;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // All extras are read before the layout is set, and none are re-read later, so the Intent
        // fixes the booking for the lifetime of this screen.
        payDirect = getIntent().getIntExtra("payDirect", 0);
        delegation = getIntent().getBooleanExtra("delegation", false);
        delegateDate = getIntent().getStringExtra("delegateDate");
        reserveDate = getIntent().getStringExtra("reserveDate");
        price = getIntent().getStringExtra("price");
        hosCode = getIntent().getStringExtra("HosCode");
        depId = getIntent().getStringExtra("DepId");
        docId = getIntent().getStringExtra("DocId");
        schCode = getIntent().getStringExtra("SchCode");
        cardNum = getIntent().getStringExtra("CardNum");
        cardPassword = getIntent().getStringExtra("CardPassword");
        appointmentDoc = (DoctorEntity) getIntent().getSerializableExtra("appointmentDoc");
        isNormal = getIntent().getBooleanExtra("isNormal", false);
        hosName = getIntent().getStringExtra("HosName");
        depName = getIntent().getStringExtra("DepName");
        // Puts this activity on AppManager's temporary stack, the same stack both listeners later
        // hand to finishActivitiesInTemp after opening Bind12320.
        AppManager.getInstance().addToTempActivityStack(this);
        // Must run before the confirm listener exists, because the click path dereferences
        // request_reserve or request_delegate_reserve.
        initRequest();
        setContentView(R.layout.activity_register_other_info);
        et_real_name = (EditText) findViewById(R.id.et_real_name);
        et_identy_id = (EditText) findViewById(R.id.et_identy_id);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        account_label = (TextView) findViewById(R.id.tv_account);
        later = findViewById(R.id.later);
        later.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                onBackPressed();
            }
        });
        String phone = getUserPhone();
        // Keeps the first three characters and everything from index 7 onward, so "13812345678"
        // becomes "138****5678"; the phone must be at least seven characters long.
        phone = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
        account_label.append(phone);
        setTitleName("账户实名制");

        btn_confirm.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String real_name = et_real_name.getText().toString().trim();
                String real_identy_id = et_identy_id.getText().toString().trim();
                // Checks run in order: name non-empty, then ID length exactly 18, then
                // IDCardValidate. The first failure shows a warning dialog and stops the click.
                if (StringUtils.isEmpty(real_name))
                {
                    showWarnDialog("请输入真实姓名");
                    return;
                }
                if (StringUtils.isEmpty(real_identy_id) || real_identy_id.length() != 18)
                {
                    showWarnDialog("请输入真实身份证");
                    return;
                }
                else
                {
                    String flag = IDCardValidateUtil.IDCardValidate(real_identy_id);
                    // IDCardValidate returns an empty string for a valid number; any other value
                    // is treated as the message to show.
                    if (!"".equals(flag))
                    {
                        showWarnDialog(IDCardValidateUtil.IDCardValidate(real_identy_id));
                        return;
                    }
                }

                // Both branches pass an empty check code. The delegated branch adds the delegate
                // date, reserved date and price, and leaves out docId.
                if (delegation)
                {
                    addDelegateAppointment(hosCode, depId, schCode, cardNum, cardPassword, "", delegateDate, reserveDate, price);

                }
                else
                {
                    addAppointment(hosCode, depId, docId, schCode, cardNum, cardPassword, "");

                }
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Static flag shared with HomeFragment: false while this screen is visible, set back to
        // true in onStop.
        HomeFragment.hideKeyBoard = false;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        HomeFragment.hideKeyBoard = true;
    }

    @Override
    public void onBackPressed()
    {
        // Only defers to the default behaviour; the "later" link also ends up here.
        super.onBackPressed();

    }

    /**
     * Sends the delegated booking with the typed name and ID, read from the inputs at send time.
     * No progress dialog is opened here, although the listener still calls hideProgressDialog.
     */
    private void addDelegateAppointment(String hosCode, String depId, String schCode, String cardNo, String cardPassword, String checkCode, String DelegateTime, String ReservedTime,
            String Price)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Telephone", getUserPhone());
        params.put("RealName", et_real_name.getText().toString().trim());
        params.put("IDCardNo", et_identy_id.getText().toString().trim());
        params.put("Password", getPassword());
        params.put("HosCode", hosCode);
        params.put("DepId", depId);
        params.put("SchCode", schCode);
        params.put("CardNo", cardNo);
        params.put("CardPassword", cardPassword);
        params.put("CheckCode", checkCode);
        params.put("DelegateTime", DelegateTime);
        params.put("ReservedTime", ReservedTime);
        params.put("Price", Price);
        request_delegate_reserve.sendRequest(params);
        // The analytics event fires as soon as the request is sent, before any reply arrives.
        UmengAnalysis.submitDelegateOrder(getActivity());
    }

    /**
     * Opens a blocking progress dialog, which every callback of request_reserve hides. Unlike the
     * delegated path, this also sends Password12320 and PayDirect.
     */
    private void addAppointment(String hosCode, String depId, String docId, String schCode, String cardNo, String cardPassword, String checkCode)
    {
        showProgressDialog(false, "正在处理...");
        Map<String, String> params = new HashMap<String, String>();
        params.put("Telephone", getUserPhone());
        params.put("RealName", et_real_name.getText().toString().trim());
        params.put("IDCardNo", et_identy_id.getText().toString().trim());
        params.put("Password", getPassword());
        params.put("Password12320", get12320Password());
        params.put("HosCode", hosCode);
        params.put("DepId", depId);
        params.put("SchCode", schCode);
        // Normal-type bookings carry no doctor, so DocId is sent only when isNormal is false.
        if (!isNormal)
            params.put("DocId", docId);
        params.put("CardNo", cardNo);
        params.put("CardPassword", cardPassword);
        params.put("CheckCode", checkCode);
        // Converts the int to a string, for example 0 becomes "0", because the parameter map holds
        // only strings.
        params.put("PayDirect", payDirect + "");
        request_reserve.sendRequest(params);
        UmengAnalysis.submitOrder(getActivity());
    }

    private void initRequest()
    {
        // Listener for ordinary reservations. Success opens the pay URL if there is one and shows
        // a non-cancelable result dialog; the other states show messages and may fall through to
        // the Bind12320 redirect.
        request_reserve = new ReserveRequest<CreateReservationInfoResponse>(getActivity(), new BaseRequest.GsonResponseListener<CreateReservationInfoResponse>()
        {

            @Override
            public void onResponseSuccess(CreateReservationInfoResponse response)
            {
                hideProgressDialog();

                /** 实名制标记 */
                try
                {
                    // Any non-empty user status is stored together with the name and ID from the
                    // inputs and then saved. Exceptions are only printed, so the state handling
                    // below still runs.
                    if (!StringUtils.isEmpty(response.getUserStat()))
                    {
                        UserInfoEntityNew user_info = UserInfoManager.getInstance().getCurrentUser(getActivity());
                        user_info.setUserStat(response.getUserStat());
                        user_info.setRealName(et_real_name.getText().toString().trim());
                        user_info.setIDCardNo(et_identy_id.getText().toString().trim());
                        UserInfoManager.getInstance().saveLoginInfo(getActivity(), user_info);

                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                switch (response.getHttpState())
                {
                    case SUCCESS:
                    {

                        try
                        {
                            UmengAnalysis.NewReserveOrder(getActivity());
                        }
                        catch (Exception e)
                        {
                        }

                        // A non-empty pay URL opens WebBrowser with it as the "URL" extra; the URL
                        // is logged either way.
                        if (!TextUtils.isEmpty(response.getPayUrl()))
                        {
                            Intent intent = new Intent(getActivity(), WebBrowser.class);
                            intent.putExtra("URL", response.getPayUrl());
                            startActivity(intent);
                            Logger.e("mars", " " + response.getPayUrl());
                        }
                        else
                        {
                            Logger.e("mars", " " + response.getPayUrl());
                        }
                        // The dialog constructor is chosen by booking type: doctor bookings pass
                        // appointmentDoc, and normal bookings pass the hospital and department
                        // names.
                        if (isNormal == false)
                        {
                            AppointmentResultDialog successDialog = new AppointmentResultDialog(getActivity(), R.style.dialog_warn, response.getReservationInfo(), appointmentDoc);
                            successDialog.setCancelable(false);
                            successDialog.show();
                        }
                        else
                        {
                            AppointmentResultDialog successDialog = new AppointmentResultDialog(getActivity(), R.style.dialog_warn, response.getReservationInfo(), hosName, depName);
                            successDialog.setCancelable(false);
                            successDialog.show();
                        }
                        // Returning here means a successful ordinary booking never reaches the
                        // user-status "1" redirect below.
                        return;
                    }
                    case WARNING:
                        ToastBuilder.showWarnToast(getActivity(), response.getWarningMessage());
                        break;
                    case FAIL:
                        // A user status of "-1" takes priority and shows the password-error
                        // dialog; otherwise a non-empty error message is toasted, and an empty one
                        // shows nothing.
                        if ("-1".equals(response.getUserStat()))
                        {
                            UserInfoManager.getInstance().showUserPwdErrorDialog(mContext, response.getUserStat());
                        }
                        else if (!StringUtils.isEmpty(response.getErrorMessage()))
                        {
                            ToastBuilder.showToast(getActivity(), response.getErrorMessage(), R.drawable.toast_gantanhao, 1000);
                        }
                        break;
                    default:
                        ToastBuilder.showWarnToast(getActivity(), "未知错误,请稍后再试!");
                        break;
                }

                // Reached after WARNING, FAIL or an unknown state. Status "1" reopens the flow in
                // Bind12320 with the ordinary booking extras, then finishes the temporary stack.
                if ("1".equals(response.getUserStat()))
                {
                    Intent intent = new Intent(getActivity(), Bind12320.class);
                    intent.putExtra("HosCode", hosCode);
                    intent.putExtra("DepId", depId);
                    intent.putExtra("DocId", docId);
                    intent.putExtra("SchCode", schCode);
                    intent.putExtra("isNormal", isNormal);
                    intent.putExtra("HosName", hosName);
                    intent.putExtra("DepName", depName);
                    intent.putExtra("CardNum", cardNum);
                    intent.putExtra("CardPassword", cardPassword);
                    intent.putExtra("appointmentDoc", appointmentDoc);
                    intent.putExtra("payDirect", payDirect);
                    getActivity().startActivity(intent);
                    AppManager.getInstance().finishActivitiesInTemp();
                }
            }

            @Override
            public void onResponseError(String erroMessage)
            {
                // Shows the transport error text as a warning dialog, after closing the progress
                // dialog.
                hideProgressDialog();
                showWarnDialog(erroMessage);
            }

            @Override
            public void onResponseLocal(CreateReservationInfoResponse bean)
            {
                // A local result only closes the progress dialog; nothing is displayed.
                hideProgressDialog();
            }
        });

        // Listener for delegated reservations, with the same user-status bookkeeping as the
        // ordinary listener but different success handling.
        request_delegate_reserve = new ReserveRequest<CreateReservationInfoResponse>(getActivity(), new BaseRequest.GsonResponseListener<CreateReservationInfoResponse>()
        {

            @Override
            public void onResponseSuccess(CreateReservationInfoResponse response)
            {
                hideProgressDialog();

                /** 实名制标记 */
                try
                {
                    if (!StringUtils.isEmpty(response.getUserStat()))
                    {
                        UserInfoEntityNew user_info = UserInfoManager.getInstance().getCurrentUser(getActivity());
                        user_info.setUserStat(response.getUserStat());
                        user_info.setRealName(et_real_name.getText().toString().trim());
                        user_info.setIDCardNo(et_identy_id.getText().toString().trim());
                        UserInfoManager.getInstance().saveLoginInfo(getActivity(), user_info);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                switch (response.getHttpState())
                {
                    case SUCCESS:
                    {
                        // Shows a success toast, posts its dismissal for 1000 ms later, and then
                        // finishes the activity. Because this case ends with break rather than
                        // return, a user status of "1" still triggers the Bind12320 redirect after
                        // success.
                        ToastBuilder.showToast(getActivity(), "委托预约成功,请到我的委托查看", R.drawable.toast_finished, 1000);
                        mHandler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dismissToastDialog();
                            }
                        }, 1000);
                        finish();

                        break;
                    }
                    case WARNING:
                        ToastBuilder.showToast(getActivity(), response.getWarningMessage(), R.drawable.toast_gantanhao, 1000);
                        break;
                    case FAIL:
                        if ("-1".equals(response.getUserStat()))
                        {
                            UserInfoManager.getInstance().showUserPwdErrorDialog(mContext, response.getUserStat());
                        }
                        else if (!StringUtils.isEmpty(response.getErrorMessage()))
                        {
                            ToastBuilder.showToast(getActivity(), response.getErrorMessage(), R.drawable.toast_gantanhao, 1000);
                        }
                        break;
                    default:
                        ToastBuilder.showToast(getActivity(), "未知错误,请稍后再试!", R.drawable.toast_gantanhao, 1000);
                        break;
                }

                if ("1".equals(response.getUserStat()))
                {
                    Intent intent = new Intent(getActivity(), Bind12320.class);
                    // Hospital, department and doctor are taken from appointmentDoc rather than
                    // from the extras, so appointmentDoc must be present on the delegated path
                    // whenever the status is "1".
                    intent.putExtra("HosCode", appointmentDoc.getHosCode());
                    intent.putExtra("DepId", appointmentDoc.getDepId());
                    intent.putExtra("DocId", appointmentDoc.getDocId());
                    intent.putExtra("SchCode", schCode);
                    intent.putExtra("CardNum", cardNum);
                    intent.putExtra("CardPassword", cardPassword);
                    intent.putExtra("appointmentDoc", appointmentDoc);
                    // Passes delegation true along with the dates and price, so the next screen
                    // can rebuild the delegated request.
                    intent.putExtra("delegation", true);
                    intent.putExtra("delegateDate", delegateDate);
                    intent.putExtra("reserveDate", reserveDate);
                    intent.putExtra("price", price);
                    getActivity().startActivity(intent);
                    AppManager.getInstance().finishActivitiesInTemp();
                }
            }

            @Override
            public void onResponseError(String erroMessage)
            {
                hideProgressDialog();
                // The error text from the request is ignored and a fixed network message is shown
                // instead.
                ToastBuilder.showToast(getActivity(), "网络状况不好,请稍后再试!", R.drawable.toast_gantanhao, 1000);
            }

            // A local result is ignored on the delegated path.
            @Override
            public void onResponseLocal(CreateReservationInfoResponse t)
            {
            }
        });
        // Both requests wait up to 30000 ms, that is 30 seconds.
        request_reserve.setTimeout(30000);
        request_delegate_reserve.setTimeout(30000);
    }
}
