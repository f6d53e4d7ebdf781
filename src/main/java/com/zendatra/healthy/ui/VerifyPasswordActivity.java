/*
 * Screen where a signed-in user re-enters the current password before changing it. A confirm click
 * trims the input, checks its length, shows a progress dialog, then calls validationPwd.
 * validationPwd sends the phone number and hashed password through the single request built in
 * initRequset. That request's listener always hides the dialog. On SUCCESS it passes the typed
 * password on to ModifyPasswordActivity and closes this screen.
 */
package com.zendatra.healthy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.response.LoginResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.utils.EncryptUtils;
import com.zendatra.healthy.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName VerifyPasswordActivity
 * @Description 验证原始密码
 * 
 */
public class VerifyPasswordActivity extends BaseActivity{
	TextView tv_user_tel;
	EditText input_cur_psw;
	Button btn_confirm;
	
	/**
	 * One request object is reused for every check. validationPwd cancels it before each new post.
	 */
	private BaseRequest<LoginResponse> request;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_password);
		initViews();
		initRequset();
	}
	
	private void initRequset() {
		request = new BaseRequest<LoginResponse>(LoginResponse.class, URLs.getLoginuser());
		request.setOnResponse(new BaseRequest.GsonResponseListener<LoginResponse>() {
			
			@Override
			public void onResponseSuccess(LoginResponse response) {
				hideProgressDialog();
				// States other than SUCCESS and FAIL do nothing beyond hiding the dialog.
				switch (response.getHttpState()) {
					case SUCCESS:
						// 验证成功,跳修改密码
						Intent intent = new Intent(getActivity(), ModifyPasswordActivity.class);
						// The password is read again from the field when the reply arrives, not
						// taken from the post.
						intent.putExtra("verifyPwd", input_cur_psw.getText().toString().trim());
						startActivity(intent);
						// Finishing here drops this screen from the back stack, so Back from the
						// next screen skips it.
						finish();
						break;
					case FAIL:
						// Only error code 50004 gets a message; any other FAIL code just closes
						// the dialog.
						if(response.getErrorCode().equals("50004"))
							showWarnDialog("原始密码不正确！");
						break;
				}
			}
			
			@Override
			public void onResponseLocal(LoginResponse response) {
				hideProgressDialog();
			}
			
			@Override
			public void onResponseError(String erroMessage) {
				hideProgressDialog();
				showWarnDialog(erroMessage);
			}
		});
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		setTitleName("修改密码");
		tv_user_tel = (TextView) findViewById(R.id.tv_user_tel);
		input_cur_psw = (EditText) findViewById(R.id.input_cur_psw);
		btn_confirm  = (Button) findViewById(R.id.btn_confirm);
		
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 确认点击
				String psw = input_cur_psw.getText().toString().trim();
				// Length is counted after trimming: "12345" (5) is rejected, while " 123456 "
				// becomes 6 characters and passes; 31 or more is rejected.
				if(StringUtils.isEmpty(psw) || !(psw.length()>=6 && psw.length() <=30)){
					showWarnDialog("请输入6-30位密码!");
				}else{
					showProgressDialog(false, "验证中...");
					validationPwd(getUserPhone(),psw);
				}
			}
		});
		
		// Appends the masked number to the label's existing text rather than replacing it.
		tv_user_tel.append(StringUtils.getHidenPhoneNumber(getUserPhone()));
		input_cur_psw.requestFocus();	
	}
	
	/**
	 * 验证原始密码是否正确
	 * @param mobiles
	 * @param psw
	 */
	private void validationPwd(String mobiles,String psw) {
		// If the request is missing it is built here; otherwise any pending post is cancelled
		// first.
		if(request == null)
			initRequset();
		else
			request.cancel();
		Map<String, String> params = new HashMap<String, String>();
		params.put("Token", "");
		params.put("Telephone", mobiles);
		// The plain password is not sent, only its EncryptUtils.MD5 form.
		params.put("Password", EncryptUtils.MD5(psw));
		params.put("Login12320", "1");
		request.post(params);
	}
}
