/*
 * Logs a user in with an 11-digit phone number and a 6–30 character password, posting the MD5 of
 * the password through a single reusable request. On success the returned user info is saved as
 * the main user. The "next" extra, a fully qualified class name, then decides where to go: some
 * targets get extra routing and forwarded hospital extras, others are opened as they are, and
 * without a target the screen simply finishes. Warnings and failures show a dialog and clear the
 * password field. The register link passes the same extras and "next" on.
 */
package com.zendatra.healthy.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.AppManager;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.entity.response.LoginResponse;
import com.zendatra.healthy.healthreport.SearchReportByCheckListActivity;
import com.zendatra.healthy.healthreport.SearchReportByIdcardActivity;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.ui.widget.NormalDialog;
import com.zendatra.healthy.ui.widget.TwoChoicesDialog;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.EncryptUtils;
import com.zendatra.healthy.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {
	private TextView tx_title, tx_findpassword,tv_register;
	private EditText et_phone, et_password;
	private Button btn_login;
	/**
	 * Stays empty and is always sent as the Token parameter.
	 */
	private String  token = "";
	private BaseRequest<LoginResponse> request; 
	private NormalDialog mNormalDialog; // 拨打12320提示
	private TwoChoicesDialog mTwoChoicesDialog;
	private String nextActivity = ""; //next activity
	/**
	 * Prefills the phone field once, then is cleared in initView.
	 */
	private String skip_Phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nextActivity = getIntent().getStringExtra("next");
		skip_Phone = getIntent().getStringExtra("skip_Phone");
		Logger.e("LOGIN", "NEXT "+nextActivity);
		setContentView(R.layout.activity_login);
		initView();
		initRequset();
		setListener(); 
		
		
	}

	private void initView() {
		tx_title = (TextView) findViewById(R.id.tx_top_title);
		tx_title.setText(getString(R.string.app_login));
		et_phone = (EditText) findViewById(R.id.et_phone);
		if (skip_Phone != null){
			
			et_phone.setText(skip_Phone);
			skip_Phone = null;
		}
		// 密码
		et_password = (EditText) findViewById(R.id.et_password);
		
		tx_findpassword = (TextView) findViewById(R.id.tx_findpassword);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_register = (TextView) findViewById(R.id.tv_register);
		
	
	}

	/**
	 * The request is built once and reused. doLogin cancels any pending post before sending a new
	 * one, so only one login is in flight at a time.
	 */
	private void initRequset() {
		request = new BaseRequest<LoginResponse>(LoginResponse.class,URLs.getLoginuser());		// 登录请求
		request.setOnResponse(new BaseRequest.GsonResponseListener<LoginResponse>() {
			@Override
			public void onResponseSuccess(LoginResponse response) {
				hideProgressDialog();
				switch (response.getHttpState()) {
				case SUCCESS:
					UmengAnalysis.LoginFinish(getActivity());
					try {
						// The password field is read again here, when the response arrives, and
						// its trimmed text is hashed before being stored with the user info.
						response.getUserInfo().setPassword(EncryptUtils.MD5(et_password.getText().toString().trim()));
						response.getUserInfo().setUserStat(response.getUserStat());
						UserInfoEntityNew UserInfoEntity = response.getUserInfo();
						UserInfoManager.getInstance().saveLoginInfo(LoginActivity.this, UserInfoEntity);
						UserInfoManager.getInstance().setMainUser(LoginActivity.this, UserInfoEntity);
						UserInfoManager.getInstance().setAddAccountOk(LoginActivity.this, UserInfoEntity);

						Logger.e("user stat "+getUserStat()+" user id "+getUserID());
											
						
						
					}catch (Exception e){

						// Any exception while saving the user info shows this dialog, and the
						// break skips navigation, the success toast and check().
						showWarnDialog("登录失败!");
						break;
						
					}
						
							
							if (!StringUtils.isEmpty(nextActivity)) {
								try {
									Logger.d("LOGIN", "NEXT "+nextActivity);
									// Other activities, except the main one and this screen, are
									// closed before the target screen is opened.
									AppManager.getInstance().finishWithoutMainActivityAndSelf(LoginActivity.this);
									// An unknown class name throws ClassNotFoundException. That is
									// only printed, so this screen stays open even though the
									// login is already saved, and the code after the try still
									// runs.
									Class<?> cls = Class.forName(nextActivity);
									Intent intent = new Intent(LoginActivity.this, cls);
									if (nextActivity
											.equals("com.zendatra.healthy.ui.MyCollectionActivity")) {
										// Forwards the caller's collection type, defaulting to
										// TYPE_DOC when the caller gave none.
										intent.putExtra("collection_type",
												getIntent().getIntExtra("collection_type", MyCollectionActivity.TYPE_DOC));
									}else if (nextActivity
											.equals("com.zendatra.healthy.healthreport.SearchReportByIdcardActivity")) {
											if ("2".equals(UserInfoManager
													.getUserState(getActivity()))
													&& "1".equals(UserInfoManager
															.getUserState(getActivity()))) {
												intent = new Intent(getActivity(),
														SearchReportByIdcardActivity.class);
												UmengAnalysis
														.ReadHosCheck(getActivity());
											} else {
												// The intent is sent through RegisterOtherInfo with
												// "next" set to the report search, so that screen
												// can continue the flow. The hospital extras below
												// are added on both branches.
												intent = new Intent(getActivity(), RegisterOtherInfo.class);
												intent.putExtra("next", "com.zendatra.healthy.healthreport.SearchReportByIdcardActivity");
											}
											intent.putExtra("HosCode",getIntent().getStringExtra("HosCode"));
											intent.putExtra("HosName",getIntent().getStringExtra("HosName"));
											intent.putExtra("from_site",getIntent().getBooleanExtra("from_site", false));
										}
									else if (nextActivity
										.equals("com.zendatra.healthy.healthreport.SearchReportByCheckListActivity")) {
									if ("2".equals(UserInfoManager
											.getUserState(getActivity()))
											&& "1".equals(UserInfoManager
													.getUserState(getActivity()))) {
										intent = new Intent(getActivity(),
												SearchReportByCheckListActivity.class);
										UmengAnalysis
												.ReadHosCheck(getActivity());
									} else {
										intent = new Intent(getActivity(), RegisterOtherInfo.class);
										intent.putExtra("next", "com.zendatra.healthy.healthreport.SearchReportByCheckListActivity");
									}
									intent.putExtra("HosCode",getIntent().getStringExtra("HosCode"));
									intent.putExtra("HosName",getIntent().getStringExtra("HosName"));
									intent.putExtra("from_site",getIntent().getBooleanExtra("from_site", false));
								}
									else if(nextActivity
												.equals("com.zendatra.healthy.ui.MyAppointmentsActivity")){
										Logger.d("LOGIN", "NEXT MyAppointmentsActivity USERSTATE "+getUserStat());
									UmengAnalysis.ReadMyOrder(getActivity());
									// Any user state other than "2" adds show_null=true. State "2"
									// opens the same screen without that flag.
									if (!"2".equals(UserInfoManager
											.getUserState(getActivity()))) {
										intent = new Intent(getActivity(),
												MyAppointmentsActivity.class);
										intent.putExtra("show_null", true);
									}else{
										intent = new Intent(getActivity(),
												MyAppointmentsActivity.class);
									}
								
								}else if (nextActivity
										.equals("com.zendatra.healthy.ui.MyDelegateAppointmentActivity")) {
									UmengAnalysis.ReadMyOrder(getActivity());
									if (!"2".equals(UserInfoManager
											.getUserState(getActivity()))) {
										intent =	new Intent(getActivity(),
												MyDelegateAppointmentActivity.class);
										intent.putExtra("show_null", true);
								}else{
									intent =	new Intent(getActivity(),
											MyDelegateAppointmentActivity.class);
								}
							}else if (nextActivity
									.equals("com.zendatra.healthy.ui.AccountManagerActivity")) {
								intent =	new Intent(getActivity(),
										AccountManagerActivity.class);
							}

									// For any name not matched above, the intent made by
									// reflection is started without extras.
									startActivity(intent);
									finish();
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								}
								
							}else {
								finish();
							}
							// This runs after both branches and finishes the activities placed in
							// the temp stack, such as the register and chooser screens.
							AppManager.getInstance().finishActivitiesInTemp();
							DialogUtils.showSuccessToast(getActivity(), "登录成功!");
							mValidateRequestShowDialog = false;
							check();

						break;
					case WARNING:
						// The server's warning is shown and the password is cleared, so the user
						// has to type it again.
						showWarnDialog(response.getWarningMessage());
						et_password.setText("");
						break;
					case FAIL:
						// The error message is preferred, and the trace message is used only when
						// it is empty.
						if (!StringUtils.isEmpty(response.getErrorMessage())) {
							showWarnDialog(response.getErrorMessage());
						} else {
							showWarnDialog(response.getTraceMessage());
						}
						
						et_password.setText("");
						break;
					// The progress dialog is already hidden, so this state ends with no feedback.
					case UNKONW:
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
			public void onResponseLocal(LoginResponse respons) {
				// Only hides the progress dialog. A locally served response causes no navigation.
				hideProgressDialog();
				
			}
		});
	}

	private void setListener() {
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String iphone = et_phone.getText().toString().trim();
				String password = et_password.getText().toString().trim();
				// The input is validated before any request is made. A non-empty message means
				// invalid input and is shown instead.
				String mess = checkData(iphone, password);
				if (StringUtils.isEmpty(mess)) {
					String id = et_phone.getText().toString().trim();
					doLogin(id, "", et_password
							.getText().toString().trim());
					// The progress dialog appears after posting and is hidden by whichever
					// callback fires first.
					showProgressDialog(false, "登录中...");

				} else {
					showWarnDialog(mess);
				}
			}
		});

		tv_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Adds itself to the temp stack that finishActivitiesInTemp clears after a
				// successful login.
				AppManager.getInstance().addToTempActivityStack(LoginActivity.this); 
				Intent intent = new Intent(LoginActivity.this,
					RegisterOne.class);
					UmengAnalysis.RegisterEnter(getActivity());
					intent.putExtra("HosCode",getIntent().getStringExtra("HosCode"));
					intent.putExtra("HosName",getIntent().getStringExtra("HosName"));
					intent.putExtra("from_site",getIntent().getBooleanExtra("from_site", false));
					// Forwarding "next" lets the registration flow carry on to the same target
					// screen.
					intent.putExtra("next",nextActivity);

					startActivity(intent);
					
			}
		});

		tx_findpassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this,
						VerifyPhoneActivity.class);
				startActivity(intent);
			}
		});
		tx_findpassword.setVisibility(View.VISIBLE);
		
	}

	private void showCall12320Dialog() {
		if (mNormalDialog == null) {
			mNormalDialog = new NormalDialog(LoginActivity.this,R.style.dialog_warn);
			mNormalDialog.setTextViewContent(R.string.call_12320_content);
			mNormalDialog.setChoiceOneButton(R.string.app_cancel, new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mNormalDialog.isShowing()) {
								mNormalDialog.dismiss();
							}
						}
					});
			mNormalDialog.setChoiceTwoListener(R.string.call_12320_yes,new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mNormalDialog.isShowing()) {
								mNormalDialog.dismiss();
							}
							Intent intent = new Intent(
							Intent.ACTION_CALL,Uri.parse("tel:" + "12320"));
							startActivity(intent);
						}
					});
		}
		mNormalDialog.show();
	}

	/**
	 * Returns an empty string when the input is valid, otherwise the message to show. The phone is
	 * checked first: "1381234567" (10 characters) returns the phone message whatever the password
	 * is. Only lengths are checked, not digits, so 11 letters pass.
	 */
	private String checkData(String Iphone,String password) {
		if (StringUtils.isEmpty(Iphone) || Iphone.length() != 11) {
			return "请输入11位手机号码";
		} else if (StringUtils.isEmpty(password) || password.length() < 6||password.length() > 30) {
			return "请输入6-30位密码!";
		}
		return "";
	}

	//开始登录
	private void doLogin(String phone,String IDCardNo,String password ) {
		// The request is rebuilt if it is missing. Otherwise the pending post is cancelled before
		// the new one is sent.
		if (request == null) {
			initRequset();
		} else {
			request.cancel();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("Token", token);
		params.put("Telephone", phone);
		params.put("Password", EncryptUtils.MD5(password));
			params.put("Login12320", "1");
		request.post(params);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any pending login when the screen is destroyed.
		if (request != null) {
			request.cancel();
		}
	}
}
