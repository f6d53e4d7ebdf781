/*
 * Edits the user's short introduction, limited to 20 characters. The old text arrives as the
 * "Intro" intent extra. A counter below the input shows how many characters remain and is updated
 * on every edit. A save click validates the text, and the request posts it with uid and password.
 * A state "1" reply writes the text into the cached user through UserInfoManager and finishes. The
 * oldintro field carries the submitted text from the click handler to the success callback.
 */
package com.zendatra.healthy.personal;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.utils.ToastBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人简介
 */
public class EditIntroActivity extends BaseActivity {

	private EditText input_intro;
	/**
	 * Shows 20 minus the current length followed by the unit character.
	 */
	private TextView	word_number;//字数
	private Button save_intro;

	String oldintro;

	BaseRequest<ResponseEntity> rq_update_intro;// 保存个人简介

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_intro);

		setTitleName("编辑简介");
		
		oldintro = getIntent().getStringExtra("Intro");

		input_intro = (EditText) this.findViewById(R.id.input_intro);
		input_intro.setText(oldintro);
		word_number=(TextView) findViewById(R.id.word_number);
		// Sets the initial counter from whatever the intent prefilled; for example, a 5-character
		// intro shows 15.
		word_number.setText(20-input_intro.getText().toString().length()+"字");
		input_intro.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Recomputed from the full text on each change. Past the limit the number goes
				// negative, so 23 characters shows -3.
				word_number.setText(20-s.length()+"字");
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		save_intro = (Button) this.findViewById(R.id.save_intro);
		save_intro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is not trimmed here. The untrimmed value is measured, sent and cached,
				// so leading and trailing spaces count toward the 20.
				oldintro = input_intro.getText().toString();
				Logger.e("intro " + oldintro);
				// Rejects both empty input and input made only of whitespace, such as "   ".
				if (TextUtils.isEmpty(oldintro) || oldintro.trim().isEmpty()) {
					ToastBuilder.showWarnToast(getActivity(), "介绍不能为空");
				} else if (oldintro.length() > 20) {
					ToastBuilder.showWarnToast(getActivity(), "介绍最多不能超过20字");
				} else {
					sendUpdateRQ(oldintro);
				}

			}
		});

		initRequests();

	}

	@Override
	public void initRequests() {

		rq_update_intro = new BaseRequest<ResponseEntity>(
				ResponseEntity.class, URLs.getUpdintroduction());
		rq_update_intro
				.setOnResponse(new SimpleResponseListener<ResponseEntity>(getActivity()) {
					@Override
					public void onResponseSuccess(ResponseEntity response) {
						super.onResponseSuccess(response);
						hideProgressDialog();
						// Only state "1" stores the new intro and closes the screen. Otherwise the
						// dialog is hidden and editing can continue.
						if ("1".equals(response.getState())) {
							ToastBuilder.showOKToast(getActivity(), "保存成功!");
							UserInfoEntityNew infoEntity = UserInfoManager
									.getInstance().getCurrentUser(mContext);
							infoEntity.setIntroduction(oldintro);
							UserInfoManager.getInstance().editUserInfo(mContext, infoEntity);
							finish();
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
	 * Cancels the existing request before posting again, so the one listener from initRequests
	 * handles the reply.
	 */
	private void sendUpdateRQ(String newIntro) {
		// 显示 ProgressDialog
		showProgressDialog(false, "保存中...");

		// 取消之前的 Request
		if (rq_update_intro == null) {
			initRequests();
		} else {
			rq_update_intro.cancel();
		}

		// 发送请求
		Map<String, String> params = new HashMap<String, String>();
		params.put("Introduction", newIntro+"");
		params.put("Uid", getUid()+"");
		params.put("Password", getPassword()+"");

		rq_update_intro.post(params);
	}
}
