/*
 * First step of a password reset: the user types a phone number and asks for a code. Clicking the
 * button runs verfy, which returns an empty string when the input is acceptable or a message to
 * show. request_validate_phone then posts the trimmed number to the reset-password URL. On SUCCESS
 * the listener opens VerifyCodeResetPWActivity with that number. The screen also puts itself on
 * AppManager's temporary activity stack when created.
 */
package com.zendatra.healthy.ui;

import android.content.Intent;
import android.os.Bundle;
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

/**
 * 判断手机号
 * 
 */
public class VerifyPhoneActivity extends BaseActivity{
	
	private Button btn_get_verifyCode;
	private EditText et_phoneNumber;
	
	/**
	 * Reused for every send; cancelled before each new post.
	 */
	private BaseRequest<ResetPasswordResponse> request_code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addToTempActivityStack(this);
		setContentView(R.layout.activity_verify_phone);
		setTitleName("重置密码");
		
		btn_get_verifyCode = (Button) findViewById(R.id.btn_verify);
		et_phoneNumber = (EditText) findViewById(R.id.et_phoneNumber);
		
		btn_get_verifyCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//1.获取验证码
				String result = verfy();
				// An empty result means valid; anything else is the warning text.
				if(StringUtils.isEmpty(result)){
					showProgressDialog(false, getString(R.string.sending_message));
					request_validate_phone();
				}else{
					showWarnDialog(result);
				}
			}
		});
		initRequests();
	}
	
	@Override
	public void initRequests() {
		request_code = new BaseRequest<ResetPasswordResponse>(ResetPasswordResponse.class, URLs.getResetpassword());
		request_code.setOnResponse(new SimpleResponseListener<ResetPasswordResponse>(getActivity()){
			
			@Override
			public void onResponseError(String errorMessage) {
				// Runs SimpleResponseListener's own error handling before hiding the dialog.
				super.onResponseError(errorMessage);
				hideProgressDialog();
			}
			
			@Override
			public void onResponseSuccess(ResetPasswordResponse response) {
				
				super.onResponseSuccess(response);
				hideProgressDialog();
				switch (response.getHttpState()) {
					case SUCCESS:
						// This screen is not finished, so Back from the code screen returns here.
						Intent nextIntent = new Intent(VerifyPhoneActivity.this, VerifyCodeResetPWActivity.class);
						// Tags the next screen with this class's name under "next"; the phone
						// number is read from the field again at reply time.
						nextIntent.putExtra("next", "VerifyPhoneActivity");
						nextIntent.putExtra("userPhoneNumber", et_phoneNumber.getText().toString().trim());
						startActivity(nextIntent);
						break;
					// FAIL and other states add nothing here beyond the superclass call and
					// closing the dialog.
					case FAIL:
						break;
					default:
						break;
				}
			}
			
		});
	}
	/**
	 * 判断手机号是否合法
	 * @param mobiles
	 * @return
	 */
	private boolean isMobileNumber(String mobiles) {
		// Only the length is tested: any trimmed input of exactly 11 characters is accepted, while
		// 10 or 12 characters are rejected.
		if (mobiles.length() == 11) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 发送验证手机号请求
	 */
	private void request_validate_phone() {
		// Cancels a pending send, or builds the request if it does not exist yet.
		if(request_code != null)
			request_code.cancel();
		else
			initRequests();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("Telephone", et_phoneNumber.getText().toString().trim());
		request_code.post(params);
	}

	public String verfy() {
		// Trimming makes input that is only spaces count as empty.
		if (StringUtils.isEmpty(et_phoneNumber.getText().toString().trim())){
			return "请输入您的手机号哦!";
		}else if (!isMobileNumber(et_phoneNumber.getText().toString().trim())) {
			return "您输入的的手机号不正确，请输入正确的手机号!";
		}
		return "";
	}
	
}
