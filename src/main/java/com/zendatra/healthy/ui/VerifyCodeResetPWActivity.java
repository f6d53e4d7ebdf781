/*
 * Runs the SMS-code step for two flows, chosen by the "next" extra: when it is
 * "VerifyPhoneActivity" (password reset) the code is checked by the server, and otherwise
 * (registration) it is compared locally with validate_code. onCreate reads the extras, builds
 * request_code, inflates the layout and starts a 60-second countdown on mHandler. When the
 * countdown reaches zero its text becomes a tappable resend link. A single response listener
 * serves both code checks and resends, and the shared isVerifyCode flag tells it which one a reply
 * belongs to. onDestroy drops pending ticks and cancels the request.
 */
package com.zendatra.healthy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.AppManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.response.ResetPasswordResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import java.util.HashMap;
import java.util.Map;

public class VerifyCodeResetPWActivity extends BaseActivity {

    private TextView txt_notification, tx_title, tv_count_down;
    private EditText et_verCode;
    Handler mHandler;
    /**
     * Seconds left before a resend is allowed. countDown resets it to 60 and refresh_count_down
     * lowers it by one each tick, stopping at 0.
     */
    private int time = 60;
    private Button btn_register;
    private String nextActivity = "", validate_code;
    private String userIDNO = "", userName = "", userPhoneNumber = "";
    /**
     * started stops a quick double tap from launching FinishRegisterActivity twice. isVerifyCode
     * is set just before each post so the listener can route the reply. isNeedVerifyIdentity
     * copies the server's NeedIdCard answer.
     */
    private boolean started = false, isVerifyCode = false, isNeedVerifyIdentity = false;
    /**
     * One request object carries both the resend (phone only) and the code check (phone plus
     * code). A new post first cancels whatever is in flight.
     */
    private BaseRequest<ResetPasswordResponse> request_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addToTempActivityStack(this);
        nextActivity = getIntent().getStringExtra("next");
        Logger.e("NEXT " + nextActivity);
        userIDNO = getIntent().getStringExtra("userIDNO");
        userName = getIntent().getStringExtra("userName");
        userPhoneNumber = getIntent().getStringExtra("userPhoneNumber");
        mHandler = new Handler();
        initRequests();
        setContentView(R.layout.activity_verify_code);
        initView();
        setListener();
        // Starts the countdown right away and shows the phone number, formatted through
        // getHidenPhoneNumber, in the notification text.
        initCountDown();
    }

    private void initCountDown() {
        countDown();
        ToastBuilder.showWarnToast(getActivity(), "请输入短信中的4位验证码");
        String hideNumber = StringUtils.getHidenPhoneNumber(userPhoneNumber);
        hideNumber = String.format(getString(R.string.sending_message_notification), hideNumber);
        txt_notification.setText(hideNumber);
    }

    private void initView() {
        et_verCode = (EditText) findViewById(R.id.et_verCode);
        tv_count_down = (TextView) findViewById(R.id.tv_count_down);
        txt_notification = (TextView) findViewById(R.id.txt_notification);
        btn_register = (Button) findViewById(R.id.btn_submit);
        if (nextActivity != null && nextActivity.equals("VerifyPhoneActivity")) {
            setTitleName("重置密码");
        }
    }

    private void setListener() {
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset flow: after local validation the code goes to the server, and the reply is
                // handled in the listener built by initRequests.
                if (nextActivity != null && nextActivity.equals("VerifyPhoneActivity")) {
                    String verCode = et_verCode.getText().toString().trim();
                    String result = checkData(userPhoneNumber, verCode);
                    if (!StringUtils.isEmpty(result)) {
                        showWarnDialog(result);
                    } else {
                        showProgressDialog(false, getString(R.string.sending_message));
                        request_validate_code(verCode);
                    }
                } else {
                    String verCode = et_verCode.getText().toString().trim();
                    String result = checkData(userPhoneNumber, verCode);
                    if (!StringUtils.isEmpty(result)) {
                        showWarnDialog(result);
                    } else {
                        // Registration flow: the code is compared locally with validate_code. If
                        // validate_code is empty, the code is reported as expired.
                        if (!StringUtils.isEmpty(validate_code)) {
                            if(validate_code.equals(verCode)){
                                if (!started) {
                                    started = true;
                                    UmengAnalysis.RegisterFinalEnter(getActivity());
                                    Intent intent = new Intent(VerifyCodeResetPWActivity.this,FinishRegisterActivity.class);
                                    intent.putExtra("next", nextActivity);
                                    intent.putExtra("userPhoneNumber", userPhoneNumber);
                                    intent.putExtra("HosCode", getIntent().getStringExtra("HosCode"));
                                    intent.putExtra("HosName", getIntent().getStringExtra("HosName"));
                                    intent.putExtra("from_site", getIntent().getBooleanExtra("from_site", false));
                                    startActivity(intent);
                                    finish();
                                }
                            }else{
                                // On a mismatch the field is cleared so the user can type the code
                                // again.
                                et_verCode.setText("");
                                ToastBuilder.showWarnToast(getActivity(), "验证码错误,请重新输入");
                            }
                        }else {
                            ToastBuilder.showWarnToast(getActivity(), "验证码失效,请重新获取验证码");
                        }
                    }
                }
            }
        });

    }

    /**
     * Returns the first validation message, or "" when both values pass. The phone needs at least
     * 11 characters and the code exactly 4, so "123" fails the second check and a 10-character
     * phone fails the first.
     */
    private String checkData(String phone, String verCode) {
        if (StringUtils.isEmpty(phone) || phone.length() < 11) {
            return "请输入正确的11位手机号!";
        }
        if (StringUtils.isEmpty(verCode) || verCode.length() != 4) {
            return "请输入4位验证码!";
        }
        return "";
    }

    private void countDown() {
        // Resets time to 60 on every call, so a successful resend restarts the countdown at full
        // length. Drawing 60 first and scheduling the first decrement one second later gives 60,
        // 59 … 0.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                tv_count_down.setVisibility(View.VISIBLE);
                time = 60;
                SpannableString time_str = new SpannableString(String.valueOf(time));
                // The colour span covers only the digits; the appended suffix keeps the view's
                // default colour.
                time_str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.public_assistant_color)), 0, time_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_count_down.setText(time_str);
                tv_count_down.append("秒后重新发送");
                mHandler.postDelayed(refresh_count_down, 1000);
            }
        });
    }

    /**
     * 刷新倒计时的task
     */
    Runnable refresh_count_down = new Runnable() {
        @Override
        public void run() {
            // Each tick reposts itself while time is above 0, so the chain ends on its own after
            // about 60 seconds. A post made when time is already 0 goes straight to the
            // resend-link branch.
            if (time != 0) {
                time--;
                SpannableString time_str = new SpannableString(String.valueOf(time));
                time_str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.public_assistant_color)), 0, time_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_count_down.setText(time_str);
                tv_count_down.append("秒后重新发送");
                mHandler.postDelayed(refresh_count_down, 1000);
            } else {
                tv_count_down.setText("重新发送");
                tv_count_down.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing the listener and hiding the link means one tap sends at most
                        // one request. The link comes back only through the listener or the next
                        // countdown.
                        tv_count_down.setOnClickListener(null);
                        tv_count_down.setVisibility(View.GONE);
                        showProgressDialog(false, getString(R.string.sending_message));
                        // A resend request is sent only in the reset flow.
                        if (nextActivity != null && nextActivity.equals("VerifyPhoneActivity"))
                            request_validate_phone();
                    }
                });
            }
        }
    };

    @Override
    public void initRequests() {
        // Both the resend and the code check post to this same reset-password URL.
        request_code = new BaseRequest<>(ResetPasswordResponse .class, URLs.getResetpassword());
        request_code.setOnResponse(new SimpleResponseListener<ResetPasswordResponse>(getActivity()) {

            @Override
            public void onResponseSuccess(ResetPasswordResponse response) {
                super.onResponseSuccess(response);
                hideProgressDialog();

                // Only SUCCESS is acted on. For other states this listener hides the progress
                // dialog and, after a resend, shows the resend link again.
                switch (response.getHttpState()) {
                    case SUCCESS:
                        // A code-check reply: a NeedIdCard value of "1" sends the user to the
                        // identity step, and any other value goes straight to the new-password
                        // screen.
                        if(isVerifyCode){
                            if(response.getNeedIdCard().equals("1")){
                                isNeedVerifyIdentity = true;
                            }else{
                                isNeedVerifyIdentity = false;
                            }
                            skipActivity();
                        }else {
                            // A resend succeeded, so the countdown restarts from 60 and the
                            // notification is rewritten.
                            countDown();
                            ToastBuilder.showWarnToast(getActivity(), "请输入短信中的4位验证码");
                            String hideNumber = StringUtils.getHidenPhoneNumber(userPhoneNumber);
                            hideNumber = String.format(getString(R.string.sending_message_notification), hideNumber);
                            txt_notification.setText(hideNumber);
                        }
                        break;
                    default:
                        // time is still 0 after a failed resend, so posting refresh_count_down
                        // takes its else branch and brings back the "重新发送" link with its click
                        // listener.
                        if (!isVerifyCode) {
                            tv_count_down.setVisibility(View.VISIBLE);
                            mHandler.post(refresh_count_down);
                        }
                        break;
                }
            }

            @Override
            public void onResponseError(String errorMessage) {
                super.onResponseError(errorMessage);
                hideProgressDialog();
                // Same recovery as a non-SUCCESS reply: after a failed resend the resend link is
                // restored. A failed code check only hides the dialog.
                if (!isVerifyCode) {
                    tv_count_down.setVisibility(View.VISIBLE);
                    mHandler.post(refresh_count_down);
                }
            }
        });
    }

    /**
     * In the reset flow this opens the identity step or the new-password screen and passes the
     * typed code on as validate_code. Otherwise it opens registration completion. This activity is
     * not finished here, so Back returns to it.
     */
    private void skipActivity() {
        if(nextActivity != null && nextActivity.equals("VerifyPhoneActivity")){
            Intent intent;
            if(isNeedVerifyIdentity){
                intent = new Intent(this, VerifyIdentityActivity.class);
            }else {
                intent = new Intent(this, FindPasswordActivity.class);
                intent.putExtra("HosCode", getIntent().getStringExtra("HosCode"));
                intent.putExtra("HosName", getIntent().getStringExtra("HosName"));
                intent.putExtra("from_site", getIntent().getBooleanExtra("from_site", false));
            }
            intent.putExtra("validate_code", et_verCode.getText().toString().trim());
            intent.putExtra("userPhoneNumber", userPhoneNumber);
            startActivity(intent);
        }else {
            UmengAnalysis.RegisterFinalEnter(getActivity());
            Intent intent = new Intent(this,FinishRegisterActivity.class);
            intent.putExtra("next", nextActivity);
            intent.putExtra("userPhoneNumber", userPhoneNumber);
            intent.putExtra("HosCode", getIntent().getStringExtra("HosCode"));
            intent.putExtra("HosName", getIntent().getStringExtra("HosName"));
            intent.putExtra("from_site", getIntent().getBooleanExtra("from_site", false));
            startActivity(intent);
        }

    }

    /**
     * Cancels any request in flight, or builds the request if none exists yet. Only the phone
     * number is posted; the absence of VerifyCode is what separates this from a code check.
     */
    private void request_validate_phone() {
        if (request_code != null) {
            request_code.cancel();
        } else {
            initRequests();
        }
        // a resend is not a code check, even after an earlier failed check
        isVerifyCode = false;
        Map<String, String> params = new HashMap<>();
        params.put("Telephone", userPhoneNumber);
        request_code.post(params);
    }

    private void request_validate_code(String verifyCode) {
        if (request_code != null) {
            request_code.cancel();
        }
        // Set before posting so the SUCCESS branch routes to skipActivity and does not restart the
        // countdown.
        isVerifyCode = true;
        Map<String, String> params = new HashMap<>();
        params.put("Telephone", userPhoneNumber);
        params.put("VerifyCode", verifyCode);
        request_code.post(params);
    }

    @Override
    protected void onDestroy() {
        // Removes queued countdown ticks so none run against the views after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (request_code != null) {
            request_code.cancel();
        }
        super.onDestroy();
    }

}
