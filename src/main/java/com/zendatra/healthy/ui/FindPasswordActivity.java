/*
 * Lets a user set a new password after phone verification. onCreate takes the verification code,
 * phone number and optional ID card number from the Intent and adds this activity to the
 * AppManager temp stack. The reset button runs checkData on the two fields and, if it returns
 * empty, posts the MD5 of the new password. On SUCCESS the keyboard is hidden and the activities
 * in the temp stack, this one included, are finished; WARNING, FAIL and any other state show a
 * warning dialog.
 */
package com.zendatra.healthy.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.zendatra.healthy.utils.EncryptUtils;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class FindPasswordActivity extends BaseActivity {

	private Button btn_reset;
	private EditText et_new_pwd, et_again_pwd;

	/**
	 * 验证码
	 */
	private String validate_code;

	/**
	 * 手机号
	 */
	private String userPhoneNumber;
	/**
	 * 身份证号
	 */
	private String IDCardNo;

	@SuppressWarnings("unused")
	private String token = "";
	/*** 标题名称文本 ***/
	private TextView tx_title;
	/*** 重置密码请求 ***/
	private BaseRequest<ResetPasswordResponse> request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added to the temp stack so that finishActivitiesInTemp closes this screen together with
		// the other activities of the same flow.
		AppManager.getInstance().addToTempActivityStack(this);
		setContentView(R.layout.activity_reset_password);
		validate_code = getIntent().getStringExtra("validate_code");
		userPhoneNumber = getIntent().getStringExtra("userPhoneNumber");
		IDCardNo = getIntent().getStringExtra("IDCardNo");

		initView();

		initRequset();

		setListener();
	}

	/**
	 * 获取控件
	 */
	private void initView() {

		setTitleName("重置密码");

		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_again_pwd = (EditText) findViewById(R.id.et_again_pwd);
		btn_reset = (Button) findViewById(R.id.btn_reset);
	}

	/**
	 * 忘记密码网络请求
	 */
	private void initRequset() {

		request = new BaseRequest<ResetPasswordResponse>(
				ResetPasswordResponse.class, URLs.getResetpassword());
		request.setOnResponse(new SimpleResponseListener<ResetPasswordResponse>(
				getActivity()) {
			@Override
			public void onResponseSuccess(ResetPasswordResponse response) {
				super.onResponseSuccess(response);
				hideProgressDialog();
				// The response state decides between closing the flow and showing a message.
				switch (response.getHttpState()) {
				case SUCCESS:
					// 提示重置成功
					ToastBuilder.showWarnToast(getActivity(), "密码重置成功!");

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_new_pwd.getWindowToken(), 0);
					AppManager.getInstance().finishActivitiesInTemp();

					break;

				case WARNING:
					showWarnDialog(response.getWarningMessage());
					break;

				case FAIL:
					// FAIL shows the error message, or the trace message when the error message is
					// empty.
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
			public void onResponseError(String errorMessage) {
				super.onResponseError(errorMessage);
				// Only the dialog is hidden here; showing any message is left to the base
				// listener.
				hideProgressDialog();
			}
		});

	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		btn_reset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String new_pwd = et_new_pwd.getText().toString().trim();
				String again_pwd = et_again_pwd.getText().toString().trim();
				// 检查验证数据
				String verfy = checkData(new_pwd, again_pwd);
				if (!StringUtils.isEmpty(verfy)) {
					showWarnDialog(verfy);
				} else {
					// The request is posted before the progress dialog is shown; both callbacks
					// hide it.
					doLogin(new_pwd);
					showProgressDialog(false, "加载中...");
				}
			}
		});
	}

	public String getCharacterAndNumber(int length) {
		String val = "";
		Random random = new Random();
		for (int i = 0; i < length; i++) {
			String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num"; // 输出字母还是数字
			if ("char".equalsIgnoreCase(charOrNum)) // 字符串
			{
				int choice = random.nextInt(2) % 2 == 0 ? 65 : 97; // 取得大写字母还是小写字母
				val += (char) (choice + random.nextInt(26));
			} else if ("num".equalsIgnoreCase(charOrNum)) // 数字
			{
				val += String.valueOf(random.nextInt(10));
			}
		}
		return val;
	}

	/**
	 * 数据检查
	 * 
	 * @param newPwd
	 * @param againPwd
	 * @return
	 */
	private String checkData(String newPwd, String againPwd) {
		// Checks run in order and the first failure is returned. E.g. "abc12" (5 characters) gets
		// the length message, while "abcdef" typed twice returns "", which the caller takes as
		// valid. The caller trims both inputs first.
		if (StringUtils.isEmpty(newPwd) || newPwd.length() < 6
				|| newPwd.length() > 30) {
			return "请输入6-30位密码!";
		}
		if (StringUtils.isEmpty(againPwd)) {
			return "请输入确认密码!";
		}
		if (!newPwd.equals(againPwd)) {
			return "两次输入的密码不一致!";
		}
		return "";
	}

	/**
	 * 提交重置密码请求
	 * 
	 * @param password
	 */
	private void doLogin(String password) {
		// Any pending reset is cancelled before another is posted.
		if (request == null)
			initRequset();
		else
			request.cancel();

		Map<String, String> params = new HashMap<String, String>();
		params.put("Telephone", userPhoneNumber);
		params.put("VerifyCode", validate_code);

		// The ID card number is sent only when the Intent supplied one.
		if (IDCardNo != null) {
			params.put("IDCardNo", IDCardNo);
		}
		// The password is sent only as its MD5 hash, taken from the trimmed input.
		params.put("NewPassword", EncryptUtils.MD5(password));
		request.post(params);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any pending reset request as the screen goes away.
		if (request != null) {
			request.cancel();
		}
	}

}
