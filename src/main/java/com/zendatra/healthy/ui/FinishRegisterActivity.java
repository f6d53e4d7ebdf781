/*
 * Finishes a phone registration by collecting a password and posting it with the phone number to
 * the register-user endpoint. onCreate reads the phone number and next-screen extras from the
 * launching Intent, builds the request once, then wires the finish button so a valid password
 * triggers doLogin. The request listener handles the reply: on success it stores the returned user
 * locally, opens RegisterOtherInfo with the forwarded extras and closes the temporary activity
 * stack. Warnings, failures and transport errors only show a dialog, leaving the user on this
 * screen to retry.
 */
package com.zendatra.healthy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.AppConfig;
import com.zendatra.healthy.application.AppManager;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.response.LoginResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.minescorecoin.MineRankHelper;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.EncryptUtils;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import java.util.HashMap;
import java.util.Map;

public class FinishRegisterActivity extends BaseActivity {

    /**
     * Taken from the "next" extra and passed on unchanged to RegisterOtherInfo after a successful
     * registration.
     */
    String nextActivity;
    /**
     * Replaced in onCreate by the "userPhoneNumber" extra, which is null if the Intent lacks it.
     */
    private String userPhoneNumber = "";
    private String token = "";
    /**
     * One request object is reused for every attempt so each new post can cancel the previous one.
     */
    private BaseRequest<LoginResponse> request;
    EditText et_password;
    Button btn_finish;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Joining the temporary stack lets the success branch close this screen together with the
        // rest of the registration flow.
        AppManager.getInstance().addToTempActivityStack(this);
        nextActivity = getIntent().getStringExtra("next");
        Logger.d("FinishRegisterActivity", "NEXT " + nextActivity);
        userPhoneNumber = getIntent().getStringExtra("userPhoneNumber");
        // The request is built before the layout so it already exists by the time the button can
        // be tapped.
        initRequset();
        setContentView(R.layout.activity_finish_register);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_finish = (Button) findViewById(R.id.btn_finish);
        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = et_password.getText().toString().trim();
                // The trimmed password must be 6 to 30 characters inclusive; for example "abc12"
                // (5) or a 31-character entry shows the warning and nothing is sent.
                if (StringUtils.isEmpty(password) || password.length() > 30 || password.length() < 6) {
                    showWarnDialog("请输入(6-30位)密码哦");
                } else {
                    doLogin(userPhoneNumber, password);
                }
            }
        });
        setTitleName("设置密码");
    }


    private void initRequset() {
        request = new BaseRequest<>(LoginResponse.class, URLs.getRegisteruser());
        request.setOnResponse(new BaseRequest.GsonResponseListener<LoginResponse>() {
            @Override
            public void onResponseSuccess(LoginResponse response) {
                hideProgressDialog();
                switch (response.getHttpState()) {
                    case SUCCESS:
                        response.setOptName("完成注册");
                        Logger.saveLogsToFile(mContext, AppConfig.getErrorLogFolderName(mContext), MineRankHelper.logName, response.toString());
                        // The coin toast appears only when the reply carries a non-empty amount
                        // other than "0".
                        if (!StringUtils.isEmpty(response.getUserCoin()) && !"0".equals(response.getUserCoin())) {
                            ToastBuilder.showToast(mContext, "+" + response.getUserCoin() + "健康币");
                        }

                        UserInfoEntityNew user_info = null;
                        try {
                            user_info = response.getUserInfo();
                            // The stored password is the MD5 of the field's current trimmed text,
                            // matching the hash sent in doLogin when the field is unchanged.
                            user_info.setPassword(EncryptUtils.MD5(et_password.getText().toString().trim()));
                            UserInfoManager.getInstance().saveLoginInfo(FinishRegisterActivity.this, user_info);
                            UserInfoManager.getInstance().setMainUser(FinishRegisterActivity.this, user_info);
                            UserInfoManager.getInstance().setAddAccountOk(FinishRegisterActivity.this, user_info);
                            Logger.d("tel: " + user_info.getTelephone());
                            Logger.d("tel: " + getUserPhone());

                            Intent intent = new Intent(getActivity(), RegisterOtherInfo.class);
                            intent.putExtra("HosCode", getIntent().getStringExtra("HosCode"));
                            intent.putExtra("HosName", getIntent().getStringExtra("HosName"));
                            intent.putExtra("from_site", getIntent().getBooleanExtra("from_site", false));
                            intent.putExtra("next", nextActivity);
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            showWarnDialog("注册失败!");
                            return;
                        }
                        UmengAnalysis.RegisterFinish(getActivity());
                        DialogUtils.showSuccessToast(getActivity(), "注册成功!");
                        AppManager.getInstance().finishActivitiesInTemp();
                        break;
                    case WARNING:
                        showWarnDialog(response.getWarningMessage());
                        break;
                    case FAIL:
                        // An empty error message falls back to the trace message so the dialog
                        // still has text.
                        if (!StringUtils.isEmpty(response.getErrorMessage()))
                            showWarnDialog(response.getErrorMessage());
                        else
                            showWarnDialog(response.getTraceMessage());
                        break;
                    default:
                        showWarnDialog("未知错误,请稍后再试!");
                        break;
                }
            }

            @Override
            public void onResponseError(String erroMessage) {
                hideProgressDialog();
                showWarnDialog(erroMessage);
            }

            @Override
            public void onResponseLocal(LoginResponse response) {
                hideProgressDialog();
            }
        });
    }

    /**
     * Cancelling before posting keeps repeated taps from running two registrations at once; the
     * null branch rebuilds the request if it was never created.
     */
    private void doLogin(final String phone, String password) {
        if (request == null) {
            initRequset();
        } else {
            request.cancel();
        }
        final Map<String, String> params = new HashMap<>();
        params.put("Token", token);
        params.put("Telephone", phone);
        // Only the MD5 hash of the password is sent, never the plain text.
        params.put("Password", EncryptUtils.MD5(password));
        request.post(params);
        showProgressDialog(false, "请稍等...");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any post still pending so it is not left running after the screen is destroyed.
        if (request != null) {
            request.cancel();
        }
    }
}
