/*
 * Wraps one reusable login request for a BaseActivity host. The constructor builds the request and
 * its listener once. doLogin and doChangeLogin fill in the phone and password, show a progress
 * dialog and post. The listener hides the dialog, then acts on the response's HTTP state: it
 * stores the returned user info according to the login type and broadcasts the action with success
 * 0, or it shows warnings and toasts. Fields pwd and entity are written by the do methods and read
 * later in the callback, so they must be set before posting.
 */
package com.zendatra.healthy.utils;

import android.content.Context;
import android.content.Intent;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.entity.response.LoginResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;

import java.util.HashMap;
import java.util.Map;

/**
 * [Class Description]<br>
 * 封装调用登陆接口的一些工具类和方法，如果调用登陆接口则全部直接引用此类，不必每次创建
 * 
 * 
 */
public class LoginActionUtils {
	private Context mContext;

	/**
	 * 判断是否是切换登陆或首次登陆
	 * 
	 */
	private int LoginType = 0;
	/**
	 * A single request is reused across calls, and each new login cancels the pending one before
	 * posting again.
	 */
	private BaseRequest<LoginResponse> request;
	private BaseActivity activity;
	private String action;
	/**
	 * 登陆输入的密码，便于登陆成功后保存
	 */
	private String pwd;
	private UserInfoEntityNew entity;

	/**
	 * 
	 * @param mContext
	 *            上下文对象，必须为BaseActivity对象
	 * @param type
	 *            登陆使用类型，首次登陆为0，切换登陆为1，主方登陆为2
	 * @param action
	 *            发送Broadcast状态的名称
	 */
	public LoginActionUtils(Context mContext, int type, String action) {
		super();
		this.mContext = mContext;
		this.LoginType = type;
		this.action = action;
		// This cast throws ClassCastException unless the context is a BaseActivity, and every
		// dialog and toast below goes through it.
		activity = (BaseActivity) mContext;
		initLoginRequest();
	}

	public void initLoginRequest() {
		request = new BaseRequest<LoginResponse>(LoginResponse.class, URLs.getLoginuser());
		request.setOnResponse(new BaseRequest.GsonResponseListener<LoginResponse>() {

			@Override
			public void onResponseSuccess(LoginResponse response) {
				activity.hideProgressDialog();
				Intent intent;
				switch (response.getHttpState()) {
				case SUCCESS:
					try {
						// Only doChangeLogin sets entity, so only a switch login carries the saved
						// remark name over onto the fresh user info.
						if (entity != null && entity.getRemarkName() != null) {
							response.getUserInfo().setRemarkName(entity.getRemarkName());
						}
						response.getUserInfo().setUserStat(response.getUserStat());
						// Type 0 persists the MD5 of pwd, and type 1 sets it on the returned
						// object only. Any other type stores pwd as given, matching doLogin, which
						// sends the raw Password for type 2.
						if (LoginType == 0) {
							response.getUserInfo().setPassword(EncryptUtils.MD5(pwd));
							UserInfoManager.getInstance()
									.saveLoginInfo(mContext, response.getUserInfo());
						} else if (LoginType == 1) {
							// 副方切换登陆的相关信息只存到内存中去
							response.getUserInfo().setPassword(EncryptUtils.MD5(pwd));
						} else {
							// 2主方登陆
							response.getUserInfo().setPassword(pwd);
							UserInfoManager.getInstance()
									.setRelativeAccountOk(mContext, response.getUserInfo());
						}
					} catch (Exception e) {
						// Any exception here, such as a null user info, ends the SUCCESS case with
						// a warning and skips the broadcast.
						activity.showWarnDialog("登录失败!");
						break;
					}
					// Receivers registered for action get success 0 and the server's user info.
					intent = new Intent(action);
					intent.putExtra("success", 0);
					intent.putExtra("user", response.getUserInfo());
					BroadcastUtil.sendBroadcast(mContext, intent);

					break;
				case WARNING:
					activity.showWarnDialog(response.getWarningMessage());
					break;
				case FAIL:
					// Prefers the error message and falls back to the trace message when it is
					// empty.
					if (!StringUtils.isEmpty(response.getErrorMessage())) {
						ToastBuilder
								.showToast(activity, response.getErrorMessage(),
										R.drawable.toast_gantanhao, 0L);
					} else {
						ToastBuilder
								.showToast(activity, response.getTraceMessage(),
										R.drawable.toast_gantanhao, 0L);
					}

					// A user state of "-1" during a switch login broadcasts success 1 with the
					// stored entity instead of server data.
					if ((entity != null) && ("-1").equals(response.getUserStat())) {
						intent = new Intent(action);
						intent.putExtra("success", 1);
						intent.putExtra("user", entity);
						BroadcastUtil.sendBroadcast(mContext, intent);
					}
					break;
				// UNKONW is ignored silently, and only states not listed reach the default
				// warning.
				case UNKONW:
					break;
				default:
					activity.showWarnDialog("未知错误,请稍后再试!");
					break;
				}
			}

			@Override
			public void onResponseError(String erroMessage) {
				activity.hideProgressDialog();
				activity.showWarnDialog(erroMessage);
			}

			// A cached response only clears the progress dialog, and nothing is saved or
			// broadcast.
			@Override
			public void onResponseLocal(LoginResponse cacheResponse) {
				activity.hideProgressDialog();
			}
		});
	}

	/**
	 * 执行登陆请求接口
	 * 
	 * @param phone
	 *            登陆账号
	 * @param password
	 *            登陆密码
	 */
	public void doLogin(String phone, String password) {
		// Kept for the success callback, which hashes or stores it depending on the login type.
		pwd = password;
		activity.showProgressDialog(false, "登录中...");
		// The constructor already built request, so normally the cancel branch runs and drops any
		// in-flight login.
		if (request == null) {
			initLoginRequest();
		} else {
			request.cancel();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("Token", "");
		params.put("Telephone", phone);
		if (LoginType == 2) {
			// 主方登陆传递已加密的密码
			params.put("Password", password);
		} else {
			// 切换登陆或者首次登陆都按照用户输入的密码进行登陆，传递MD5后的密码
			params.put("Password", EncryptUtils.MD5(password));
		}
		params.put("Login12320", "1");
		request.post(params);
	}

	/**
	 * 激活账号切换选择切换账号后，选择非主方的选项，执行切换登陆的请求接口
	 * 
	 * @param entity
	 *            已保存在本地的登陆账号
	 */
	public void doChangeLogin(UserInfoEntityNew entity) {
		this.entity = entity;
		// entity must not be null, because getPassword is called on it directly. The stored
		// password then goes through the same type rules as in doLogin.
		pwd = entity.getPassword();
		activity.showProgressDialog(false, "登录中...");
		if (request == null) {
			initLoginRequest();
		} else {
			request.cancel();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("Token", "");
		params.put("Telephone", entity.getTelephone());
		if (LoginType == 2) {
			// 主方登陆传递已加密的密码
			params.put("Password", pwd);
		} else {
			// 切换登陆或者首次登陆都按照用户输入的密码进行登陆，传递MD5后的密码
			params.put("Password", EncryptUtils.MD5(pwd));
		}
		params.put("Login12320", "1");
		request.post(params);
	}
}
