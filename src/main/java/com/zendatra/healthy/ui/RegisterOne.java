/*
 * Handles the phone-number step of registration: the number is checked locally, then posted to the
 * phone-check endpoint, and on success the user moves to code verification. onCreate builds the
 * request in initRequests before the layout exists, which works because the listener reads the
 * input field only when a response arrives. The "next" extra and the hospital extras from the
 * starting Intent are passed on unchanged to VerifyCodeActivity. Every response callback hides the
 * progress dialog that sendRequest shows.
 */
package com.zendatra.healthy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.AppManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class RegisterOne extends BaseActivity {
    public static final String LIST_CACHE = "RegisterInfoActivity_cache";
    private TextView tx_title;
    private EditText et_phoneNumber;
    private CheckBox agree_service_protocol;

    private Button btn_next;
    private TextView hjk_service_protocol;
    private BaseRequest<ResponseEntity> check_phone_request;

    /**
     * Class name of the screen to open once the whole flow ends. It is only relayed, never used
     * here.
     */
    private String nextActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nextActivity = getIntent().getStringExtra("next");
        initRequests();
        Logger.e("register", "next " + nextActivity);
        setContentView(R.layout.activity_register_one);
        initView();
        setListener();
        // Joins the temp activity stack so a later step can close all the registration screens
        // together.
        AppManager.getInstance().addToTempActivityStack(this);
    }

    @Override
    public void initRequests() {
        check_phone_request = new BaseRequest<ResponseEntity>(
                ResponseEntity.class, URLs.getChecktelephone());
        check_phone_request.setOnResponse(new SimpleResponseListener<ResponseEntity>(getActivity()) {
            @Override
            public void onResponseSuccess(ResponseEntity response) {
                super.onResponseSuccess(response);
                RegisterOne.this.hideProgressDialog();
                // Only state "1" moves on to VerifyCodeActivity. Any other state just leaves the
                // user on this screen with the dialog hidden.
                if ("1".equals(response.getState())) {
                    UmengAnalysis.ValidateRegisterEnter(RegisterOne.this.getActivity());
                    Intent intent = new Intent(RegisterOne.this,
                            VerifyCodeActivity.class);
                    // The phone is read from the field again at response time, trimmed the same
                    // way as when it was sent.
                    intent.putExtra("userPhoneNumber", et_phoneNumber.getText()
                            .toString().trim());
                    intent.putExtra("HosCode", RegisterOne.this.getIntent()
                            .getStringExtra("HosCode"));
                    intent.putExtra("HosName", RegisterOne.this.getIntent()
                            .getStringExtra("HosName"));
                    intent.putExtra("from_site", RegisterOne.this.getIntent().getBooleanExtra(
                            "from_site", false));
                    intent.putExtra("next", nextActivity);
                    RegisterOne.this.startActivity(intent);
                }

            }

            @Override
            public void onResponseError(String errorMessage) {
                super.onResponseError(errorMessage);
                RegisterOne.this.hideProgressDialog();
            }

            @Override
            public void onResponseLocal(ResponseEntity response) {
                super.onResponseLocal(response);
                RegisterOne.this.hideProgressDialog();
            }
        });

    }

    /**
     * 发送请求
     *
     * @param Telephone　手机号
     */
    private void sendRequest(String Telephone) {
        showProgressDialog(false, "正在处理...");
        Map<String, String> params = new HashMap<String, String>();
        params.put("Telephone", Telephone);
        // Reuses the single request built in initRequests, so that method must have run first.
        check_phone_request.post(params);
    }

    private void initView() {
        tx_title = (TextView) findViewById(R.id.tx_top_title);
        tx_title.setText(getString(R.string.app_register_user));
        et_phoneNumber = (EditText) findViewById(R.id.et_phoneNumber);
        agree_service_protocol = (CheckBox) findViewById(R.id.agree_service_protocol);
        btn_next = (Button) findViewById(R.id.btn_next);
        hjk_service_protocol = (TextView) findViewById(R.id.appoint_hjk_service_protocol);
        hjk_service_protocol.setText(getText(R.string.appoint));

        SpannableString hjk_service_protocol_text = new SpannableString(
                getText(R.string.haojiankang_service_protocol));
        // Colours the whole protocol label green, from index 0 to its length, and appends it after
        // the plain "appoint" prefix.
        hjk_service_protocol_text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)), 0,
                hjk_service_protocol_text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hjk_service_protocol.append(hjk_service_protocol_text);

    }

    private void setListener() {
        btn_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // verfy returns "" only when every check passes, so the toast in the else branch
                // always has a message to show.
                String result = verfy();
                if (StringUtils.isEmpty(result)
                        && agree_service_protocol.isChecked()) {
                    sendRequest(et_phoneNumber.getText().toString().trim());
                } else {
                    DialogUtils.showNormalToast(getActivity(), result);
                }
            }
        });
    }

    /**
     * 校验相关的信息
     */
    public String verfy() {

        // The checks run in order (empty, then length, then agreement) and return the first
        // failing message.
        if (StringUtils.isEmpty(et_phoneNumber.getText().toString().trim())) {
            return "请输入您的手机号哦!";
        } else if (!isMobileNumber(et_phoneNumber.getText().toString().trim())) {
            return "您输入的的手机号不正确，请输入正确的手机号!";
        } else if (!agree_service_protocol.isChecked()) {
            return "您需要同意《健康帮帮服务协议》！";
        } else {
            return "";
        }
    }

    private boolean isMobileNumber(String mobiles) {
        // Only the length is tested, so any 11-character string passes, for example "123456789ab".
        return mobiles.length() == 11;
    }

    /**
     * 查看好健康服务协议
     */
    public void enterServiceProtocol(View v) {
        Intent intent = new Intent(RegisterOne.this,
                ServiceProtocolInstructionActivity.class);
        startActivity(intent);
    }

}
