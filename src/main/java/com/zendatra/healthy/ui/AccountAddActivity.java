/*
 * Adds a friend account, or logs an existing one in again. If the intent carries a "user" extra,
 * the screen runs in re-login mode with the phone prefilled; otherwise it adds a new account. On
 * click, the input is validated, and in add mode duplicate phones are rejected. Then
 * LoginActionUtils.doLogin is called. The result arrives as a broadcast on
 * Constat.AccountAdd_action, which AccountAddReceiver handles. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.zendatra.healthy.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.response.LoginResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.utils.BroadcastUtil;
import com.zendatra.healthy.utils.Constat;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.LoginActionUtils;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import java.util.List;

/**
 *
 *	专门为添加亲友而设计的Activity。
 */
public class AccountAddActivity extends BaseActivity {

	private Context mContext;
	private LoginActionUtils loginActionUtils;

	private EditText add_phone_et;
	private EditText add_pwd_et;
	private View tx_add_btn;
	private View lay_account_input;
	private View lay_pwd_input;
	private TextView addUser_or_againLogin;

	private BaseRequest<LoginResponse> request;
	private UserInfoEntityNew userInfoEntity;
	private AccountAddReceiver accountAddReceiver;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_add);
		mContext = this;
		Intent intent = getIntent();
		// A null extra means add mode; non-null means re-login for that stored user.
		userInfoEntity = (UserInfoEntityNew) intent.getSerializableExtra("user");
		// Built with the same action string that the receiver below registers for.
		loginActionUtils = new LoginActionUtils(mContext, 1, Constat.AccountAdd_action);

		if(accountAddReceiver != null){
			BroadcastUtil.unregisterBroadcast(accountAddReceiver, mContext);
			accountAddReceiver = null;
		}
		accountAddReceiver = new AccountAddReceiver();
		BroadcastUtil.recBroadcast(accountAddReceiver, mContext, Constat.AccountAdd_action);


		findview();

		if(userInfoEntity != null){
			setTitleName("重新登录");
			addUser_or_againLogin.setText("登录");
			add_phone_et.setText(userInfoEntity.getTelephone());
			// Puts the cursor after the prefilled phone number.
			add_phone_et.setSelection(userInfoEntity.getTelephone().length());
		}else{
			setTitleName("添加账号");
			addUser_or_againLogin.setText("添加");
		}

	}

	private void findview() {

		addUser_or_againLogin = (TextView) findViewById(R.id.addUser_or_againLogin);
		lay_account_input = findViewById(R.id.lay_account_input);
		lay_pwd_input = findViewById(R.id.lay_pwd_input);

		//账号输入布局
		lay_account_input.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(DrawableFactory.makeNoStrokeGradientDrawable(getResources().getColor(R.color.white),
						DensityUtil.radius, DensityUtil.radius, 0, 0)
				, DrawableFactory.makeNoStrokeGradientDrawable(getResources().getColor(R.color.public_gray_border),
						DensityUtil.radius, DensityUtil.radius, 0, 0)));
		lay_pwd_input.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(DrawableFactory.makeNoStrokeGradientDrawable(getResources().getColor(R.color.white),
						0, 0, DensityUtil.radius, DensityUtil.radius)
				, DrawableFactory.makeNoStrokeGradientDrawable(getResources().getColor(R.color.public_gray_border),
						0, 0, DensityUtil.radius, DensityUtil.radius)));


		add_phone_et = (EditText) findViewById(R.id.add_phone_et);
		add_pwd_et = (EditText) findViewById(R.id.add_pwd_et);
		tx_add_btn = findViewById(R.id.tx_add_btn);
		tx_add_btn.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(DrawableFactory.makeNoStrokeGradientDrawable(getResources().getColor(R.color.white),
						DensityUtil.radius, DensityUtil.radius, DensityUtil.radius, DensityUtil.radius)
				, DrawableFactory.makeNoStrokeGradientDrawable(getResources().getColor(R.color.public_gray_border),
						DensityUtil.radius, DensityUtil.radius, DensityUtil.radius, DensityUtil.radius)));

		tx_add_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String phone = add_phone_et.getText().toString().trim();
				String password = add_pwd_et.getText().toString().trim();

                String verfy = checkData(phone, password);
				// checkData returns an empty string when input is valid, so a non-empty result is
				// the message to show.
				if (!StringUtils.isEmpty(verfy)) {
					showWarnDialog(verfy);
					return;
				}

                // Only add mode checks duplicates. In re-login mode the phone comes from an
                // existing account and would always match itself.
                if(userInfoEntity == null){//如果不存在当前这个
                	// Compares the phone against the main user and every child account. Any exact
                	// match stops the login.
                	List<UserInfoEntityNew> userInfoEntities=UserInfoManager.getInstance().getAllChildUserAndMain(mContext);
                	for(UserInfoEntityNew infoEntity:userInfoEntities){
                		if(infoEntity.getTelephone().equals(phone)){
                			showWarnDialog("当前账号已存在！");
                			return;
                		}
                	}
                }

                showProgressDialog(false, "验证中...");
				loginActionUtils.doLogin(phone, password);

			}
		});
	}

	/**
	 * Returns "" when the phone is exactly 11 characters and the password is 6 to 30 characters,
	 * otherwise the first failing message. Both values arrive trimmed. For example, "1380013800"
	 * (10 digits) returns the phone message whatever the password is. An 11-digit phone with
	 * "12345" returns the password message.
	 */
	private String checkData(String phone, String password) {
		String linkMessage = "请输入11位手机号码";
		String pwdMessage = "请输入6-30位密码!";
		return !StringUtils.isEmpty(phone)	&& phone.length()==11
			? !StringUtils.isEmpty(password) && password.length()>=6 && password.length()<=30 ? "" : pwdMessage
			: linkMessage;


	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so the receiver does not outlive the activity.
		if (accountAddReceiver != null){
			BroadcastUtil.unregisterBroadcast(accountAddReceiver, mContext);
			accountAddReceiver = null;
		}
	}

	private class AccountAddReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The default -1 is used if the extra is missing. Only 0 triggers any action; any
			// other value leaves the screen open.
			int success = intent.getIntExtra("success", -1);
			UserInfoEntityNew infoEntity = (UserInfoEntityNew) intent.getSerializableExtra("user");
			if(success == 0){
				// Re-login replaces the stored entry: it deletes the old entity, copies its remark
				// name onto the new one, then adds it, makes it current and links it to the main
				// account by uid.
				if(userInfoEntity!=null){
					UserInfoManager.getInstance().setDelAccountOk(mContext, userInfoEntity);
					infoEntity.setRemarkName(userInfoEntity.getRemarkName());
					UserInfoManager.getInstance().setAddAccountOk(mContext, infoEntity);
					UserInfoManager.getInstance().setCurrentUser(mContext, infoEntity);
					UserInfoManager.getInstance().addChildAboutMian(mContext, infoEntity.getUid());
					ToastBuilder.showToast(AccountAddActivity.this, "登录成功", -1, 0);
				}else{
					// Add mode hands the new entity to AccountEditActivity with deleteflag false,
					// and that screen saves it once a remark name is entered.
					Intent intent1 = new Intent(mContext, AccountEditActivity.class);
					intent1.putExtra("deleteflag", false);
					intent1.putExtra("user", infoEntity);
					startActivity(intent1);
				}
				// Runs after either branch, so a successful result always closes this screen.
				finish();
			}
		}
	}
}
