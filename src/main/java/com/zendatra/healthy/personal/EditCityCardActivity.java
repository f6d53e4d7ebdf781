/*
 * Edits the user's citizen card number. The current value arrives as the "cardNum" intent extra
 * and is shown for editing. On save, the trimmed input is checked and posted together with the
 * user's uid and password. When the server answers with state "1", the cached current user in
 * UserInfoManager gets the new number and the screen closes. The click handler and the success
 * callback communicate only through the oldcardNum field.
 */
package com.zendatra.healthy.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
 * 我的市民卡
 * 
 */
public class EditCityCardActivity extends BaseActivity {

	private EditText input_citizencard;
	private Button save_citizencard;

	/**
	 * Starts as the intent extra and is overwritten with the trimmed input on every save click.
	 * The success callback stores whatever this field holds when the response arrives.
	 */
	String oldcardNum;

	BaseRequest<ResponseEntity> rq_update_card;// 保存市民卡

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_citizen);

		setTitleName("我的市民卡");
		oldcardNum = getIntent().getStringExtra("cardNum");

		input_citizencard = (EditText) this.findViewById(R.id.input_citizencard);
		input_citizencard.setText(oldcardNum);
		
		save_citizencard = (Button) this.findViewById(R.id.save_citizencard);
		save_citizencard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				oldcardNum = input_citizencard.getText().toString().trim();
				Logger.e("cardNum " + oldcardNum);
				// Both checks run on the trimmed text, so for example 22 characters pass and 23
				// are rejected with a warning and no request.
				if (TextUtils.isEmpty(oldcardNum)) {
					ToastBuilder.showWarnToast(getActivity(), "市民卡号不能为空");
				} else if (oldcardNum.length() > 22) {
					ToastBuilder.showWarnToast(getActivity(), "市民卡号最多不能超过22个数字");
				} else {
					sendUpdateRQ(oldcardNum);
				}

			}
		});

		initRequests();

	}

	@Override
	public void initRequests() {

		// Built once at the end of onCreate, after the save listener is set. sendUpdateRQ rebuilds
		// it only if it is null.
		rq_update_card = new BaseRequest<ResponseEntity>(ResponseEntity.class,
				URLs.getUpdcitizencard());
		rq_update_card
				.setOnResponse(new SimpleResponseListener<ResponseEntity>(
						getActivity()) {
					@Override
					public void onResponseSuccess(ResponseEntity response) {
						super.onResponseSuccess(response);
						hideProgressDialog();
						// Only state "1" updates the cached user and closes the screen. Any other
						// state only hides the dialog and leaves the input in place for another
						// try.
						if ("1".equals(response.getState())) {
							ToastBuilder.showOKToast(getActivity(), "保存成功!");
							UserInfoEntityNew infoEntity = UserInfoManager
									.getInstance().getCurrentUser(mContext);
							infoEntity.setCitizencard(oldcardNum);
							UserInfoManager.getInstance().editUserInfo(
									mContext, infoEntity);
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
	 * Reuses the single request object, calling cancel on it before each post. The response
	 * listener is the one attached in initRequests.
	 */
	private void sendUpdateRQ(String newCardNum) {
		// 显示 ProgressDialog
		showProgressDialog(false, "保存中...");

		// 取消之前的 Request
		if (rq_update_card == null) {
			initRequests();
		} else {
			rq_update_card.cancel();
		}

		// 发送请求
		Map<String, String> params = new HashMap<String, String>();
		// Appending "" turns each value into a String; a null value becomes the text "null".
		params.put("CitizenCard", newCardNum + "");
		params.put("Uid", getUid() + "");
		params.put("Password", getPassword() + "");

		rq_update_card.post(params);
	}
}
