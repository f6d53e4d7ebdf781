/*
 * Changes the signed-in user's password. onCreate takes the current password from the verifyPwd
 * intent extra. The confirm button checks both new entries before doLogin posts MD5 hashes of the
 * new and current passwords, with the phone and token, through one reusable BaseRequest. On a
 * SUCCESS response the new password's hash is written into the current user through
 * UserInfoManager and the screen closes; other states show a warning dialog.
 */
package com.zendatra.healthy.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.response.LoginResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.utils.EncryptUtils;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * @description 修改密码Activity，调用修改密码接口
 */
public class ModifyPasswordActivity extends BaseActivity {

	TextView tv_user_tel;
	private EditText input_psw1, input_psw2;
	private Button btn_reset;
	/**
	 * Never reassigned in this class, so every request sends this initial value as Token.
	 */
	private String token = "";
	private String verifyPwd;
	private BaseRequest<LoginResponse> request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		verifyPwd = getIntent().getStringExtra("verifyPwd");
		initView();
		initRequset();
		setListener();
	}
	
	private void initView() {
		setTitleName("修改密码");
		tv_user_tel = (TextView) findViewById(R.id.tv_user_tel);
		input_psw1 = (EditText) findViewById(R.id.input_psw1);
		input_psw2 = (EditText) findViewById(R.id.input_psw2);
		btn_reset = (Button) findViewById(R.id.btn_confirm);
		// Appends, so the masked number follows whatever text the layout already gives
		// tv_user_tel.
		tv_user_tel.append(StringUtils.getHidenPhoneNumber(getUserPhone()));
		input_psw1.requestFocus();
	}
	
	private void initRequset() {
		request = new BaseRequest<LoginResponse>(LoginResponse.class,
				URLs.getModifypassword());
		request.setOnResponse(new BaseRequest.GsonResponseListener<LoginResponse>() {

			@Override
			public void onResponseSuccess(LoginResponse response) {
				hideProgressDialog();
				switch (response.getHttpState()) {
				case SUCCESS:
					ToastBuilder.showOKToast(getActivity(), "密码修改成功!");
					UserInfoEntityNew user = UserInfoManager.getInstance()
							.getCurrentUser(ModifyPasswordActivity.this);
					// Stores the same MD5 form that doLogin sent as NewPassword, taken from the
					// first field's current text at response time.
					user.setPassword(EncryptUtils.MD5(input_psw1.getText()
							.toString().trim()));
					UserInfoManager.getInstance().editMainPwd(
							ModifyPasswordActivity.this, user);
					finish();
					break;

				case WARNING:
					showWarnDialog(response.getWarningMessage());
					break;

				case FAIL:
					// Prefers the error message and falls back to the trace message when the error
					// message is empty.
					if (!StringUtils.isEmpty(response.getErrorMessage())) {
						showWarnDialog(response.getErrorMessage());
					} else {
						showWarnDialog(response.getTraceMessage());
					}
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
				// Only dismisses the progress dialog; nothing is shown or stored.
				hideProgressDialog();
			}
		});
	}

	private void setListener() {
		btn_reset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String psw1 = input_psw1.getText().toString().trim();
				String psw2 = input_psw2.getText().toString().trim();
				// Both trimmed entries must be 6 to 30 characters long; a 5-character or a
				// 31-character entry stops here with the range warning, before the match check.
				if ((StringUtils.isEmpty(psw1) || (psw1.length() < 6 || psw1
						.length() > 30))
						|| ((StringUtils.isEmpty(psw2) || (psw2.length() < 6 || psw2
								.length() > 30)))) {
					showWarnDialog("请输入6-30位新密码!");
					return;
				} else if (StringUtils.isEmpty(psw1)) {
					showWarnDialog("请输入新密码");
					return;
				} else if (StringUtils.isEmpty(psw2)) {
					showWarnDialog("请再次输入密码");
					return;
				} else if (!psw1.equals(psw2)) {
					showWarnDialog("您输入的密码不一致");
					return;
				} else {
					doLogin(psw1);
					showProgressDialog(false, "加载中...");
				}
			}
		});
	}

	/**
	 * Cancels any request still in flight before posting again, so repeated taps leave only one
	 * outstanding call.
	 */
	private void doLogin(String newPassword) {
		if (request == null) {
			initRequset();
		} else {
			request.cancel();
		}
		Map<String, String> params = new HashMap<>();
		params.put("Token", token);
		params.put("Telephone", getUserPhone());
		params.put("NewPassword", EncryptUtils.MD5(newPassword));
		params.put("Password", EncryptUtils.MD5(verifyPwd));
		request.post(params);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any pending request as the screen is torn down.
		if (request != null) {
			request.cancel();
		}
	}

	/**
	 * 
	 * @param length
	 *            随机生成的位数
	 * @return String 随机生成的验证码
	 */
	public String getCharacterAndNumber(int length) {
		// Each of the length positions is a letter or a digit with equal odds. A letter adds 0 to
		// 25 to 65 or 97, giving A to Z or a to z; for example, 97 + 2 gives 'c'. A length of 0 or
		// less returns an empty string.
		String val = "";
		Random random = new SecureRandom();
		for (int i = 0; i < length; i++) {
			String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
			if ("char".equalsIgnoreCase(charOrNum)) {
				// 字符串
				int choice = random.nextInt(2) % 2 == 0 ? 65 : 97;
				val += (char) (choice + random.nextInt(26));
			} else if ("num".equalsIgnoreCase(charOrNum)) {
				// 数字
				val += String.valueOf(random.nextInt(10));
			}
		}
		return val;
	}
}
