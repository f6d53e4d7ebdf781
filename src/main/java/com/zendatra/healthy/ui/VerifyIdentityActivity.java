/*
 * Second reset step, used when the server asks for an ID card: the user enters an 18-character ID
 * number, which is posted to the reset-password URL together with the phone number and the SMS
 * code carried over from the code screen. On a SUCCESS reply it opens FindPasswordActivity and
 * forwards the code, the phone number, the ID number and the hospital extras. Errors and other
 * states only hide the progress dialog and leave the user on this screen.
 */
package com.zendatra.healthy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.AppManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.response.ResetPasswordResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class VerifyIdentityActivity extends BaseActivity {

    private EditText et_verIdentity;
    Handler mHandler;
    private Button btn_next;
    /**
     * validate_code is the SMS code from the previous screen's extra. It is sent to the server and
     * forwarded unchanged.
     */
    private String nextActivity = "", validate_code;
    private String userPhoneNumber = "";
    private BaseRequest<ResetPasswordResponse> request_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addToTempActivityStack(this);
        nextActivity = getIntent().getStringExtra("next");
        validate_code = getIntent().getStringExtra("validate_code");
        userPhoneNumber = getIntent().getStringExtra("userPhoneNumber");
        mHandler = new Handler();
        initRequests();
        setContentView(R.layout.activity_verify_identity);
        initView();
        setListener();
    }

    private void initView() {
        et_verIdentity = (EditText) findViewById(R.id.et_verIdentity);
        btn_next = (Button) findViewById(R.id.btn_next);
        setTitleName("重置密码");
    }

    private void setListener() {
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String verIdentity = et_verIdentity.getText().toString().trim();
                String result = checkData(userPhoneNumber, verIdentity);
                if (!StringUtils.isEmpty(result)) {
                    showWarnDialog(result);
                } else {
                    showProgressDialog(false, getString(R.string.sending_message));
                    request_validate_code(verIdentity);
                }

            }
        });

    }

    /**
     * Returns the first error message, or "" when valid. The phone needs at least 11 characters
     * and the ID exactly 18, so a 15-character ID is rejected.
     */
    private String checkData(String phone, String verCode) {
        if (StringUtils.isEmpty(phone) || phone.length() < 11) {
            return "请输入正确的11位手机号!";
        }
        if (StringUtils.isEmpty(verCode) || verCode.length() != 18) {
            return "请输入正确的身份证";
        }
        return "";
    }

    @Override
    public void initRequests() {
        request_code = new BaseRequest<>(ResetPasswordResponse.class, URLs.getResetpassword());
        request_code.setOnResponse(new SimpleResponseListener<ResetPasswordResponse>(getActivity()) {

            @Override
            public void onResponseSuccess(ResetPasswordResponse response) {
                super.onResponseSuccess(response);
                hideProgressDialog();

                // Only SUCCESS moves on. This activity is not finished, so Back from the next
                // screen returns here.
                switch (response.getHttpState()) {
                    case SUCCESS:
                        Intent intent = new Intent(VerifyIdentityActivity.this, FindPasswordActivity.class);
                        intent.putExtra("validate_code", validate_code);
                        intent.putExtra("userPhoneNumber", userPhoneNumber);
                        intent.putExtra("IDCardNo", et_verIdentity.getText().toString().trim() );
                        intent.putExtra("HosCode", getIntent().getStringExtra("HosCode"));
                        intent.putExtra("HosName", getIntent().getStringExtra("HosName"));
                        intent.putExtra("from_site", getIntent().getBooleanExtra("from_site", false));
                        startActivity(intent);
                        break;
                }
            }

            @Override
            public void onResponseError(String errorMessage) {
                super.onResponseError(errorMessage);
                hideProgressDialog();
            }
        });
    }

    /**
     * Cancels any request in flight, or rebuilds the request if it is missing, before posting
     * again.
     */
    private void request_validate_code(String verIdentity) {
        if (request_code != null) {
            request_code.cancel();
        } else {
            initRequests();
        }
        Map<String, String> params = new HashMap<>();
        params.put("Telephone", userPhoneNumber);
        // VerifyCode carries the earlier SMS code, not the typed text; the typed ID number travels
        // as IDCardNo.
        params.put("VerifyCode", validate_code);
        params.put("IDCardNo", verIdentity);
        request_code.post(params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
