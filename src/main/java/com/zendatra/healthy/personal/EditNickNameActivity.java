/*
 * Edits the user's nickname. The old value comes from the "NickName" intent extra, and the cached
 * user is loaded once in onCreate. An unchanged name closes the screen with no request. A changed
 * name must be 2 to 20 characters after trimming before it is posted. The request also carries a
 * linked BBSUid when the cached user has one. The success callback copies any returned BBSUid and
 * the new name into the same cached object and saves it through UserInfoManager.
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
import com.zendatra.healthy.entity.response.NickNameResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * 昵称编辑
 */
public class EditNickNameActivity extends BaseActivity {

	private EditText input_nickname;
	private Button save_nickname;
	/**
	 * Holds the intent extra until the first save click that passes the unchanged-name test. After
	 * that it holds the trimmed input, which the equality test and the success callback both read.
	 */
	String oldnickName;

	BaseRequest<NickNameResponse> rq_update_nickname;// 保存昵称编辑
	/**
	 * Snapshot taken in onCreate. sendUpdateRQ reads its BBSUid, and the success callback mutates
	 * and saves this same object.
	 */
	private UserInfoEntityNew entityNew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_nickname);

		setTitleName("我的昵称");
		oldnickName = getIntent().getStringExtra("NickName");
		entityNew = UserInfoManager.getInstance().getCurrentUser(mContext);
		input_nickname = (EditText) this.findViewById(R.id.input_nickname);
		if (!TextUtils.isEmpty(oldnickName)) {
			input_nickname.setText(oldnickName);
		}

		save_nickname = (Button) this.findViewById(R.id.save_nickname);
		save_nickname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//输入框不为空，昵称是有的；两者相等，不提交

				if(!TextUtils.isEmpty(input_nickname.getText().toString().trim())&&!TextUtils.isEmpty(oldnickName) && oldnickName.equals(input_nickname.getText().toString().trim())){
					// Reached when the trimmed input equals a non-empty original; for example,
					// original "Tom" with input " Tom " closes the screen here with no request.
					ToastBuilder.showOKToast(getActivity(), "保存成功!");
					finish();
				}else{
					// 昵称有变化，校验后提交
					oldnickName = input_nickname.getText().toString().trim();
					Logger.e("nickName " + oldnickName);
					if (TextUtils.isEmpty(oldnickName)) {
						ToastBuilder.showWarnToast(getActivity(), "昵称不能为空");
					} else if (oldnickName.length() > 20 || oldnickName.length() < 2) {
						ToastBuilder.showWarnToast(getActivity(), "昵称只能输入2-20个字");
					} else {
						sendUpdateRQ(oldnickName);
					}
				}

			}
		});

		initRequests();

	}

	@Override
	public void initRequests() {

		rq_update_nickname = new BaseRequest<NickNameResponse>(
				NickNameResponse.class, URLs.getUpdnickname());
		rq_update_nickname
				.setOnResponse(new SimpleResponseListener<NickNameResponse>(
						getActivity()) {
					@Override
					public void onResponseSuccess(NickNameResponse response) {
						super.onResponseSuccess(response);
						hideProgressDialog();
						if ("1".equals(response.getState())) {
							ToastBuilder.showOKToast(getActivity(), "保存成功!");
							// A returned BBSUid replaces the cached one only when it is non-empty;
							// otherwise the existing value is kept.
							if (!StringUtils.isEmpty(response.getBBSUid())) {
								entityNew.setBBSUid(response.getBBSUid());
							}
							entityNew.setNickName(oldnickName);
							UserInfoManager.getInstance().editUserInfo(mContext,
									entityNew);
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

	private void sendUpdateRQ(String newNickName) {
		// 显示 ProgressDialog
		showProgressDialog(false, "保存中...");

		// 取消之前的 Request
		if (rq_update_nickname == null) {
			initRequests();
		} else {
			rq_update_nickname.cancel();
		}

		// 发送请求
		Map<String, String> params = new HashMap<String, String>();

		params.put("NickName", newNickName + "");
		params.put("Uid", getUid() + "");
		params.put("Password", getPassword() + "");
		// An empty BBSUid or "0" sends OptType "0" with no BBSUid. Any other value sends OptType
		// "1" plus the stored BBSUid.
		if (StringUtils.isEmpty(entityNew.getBBSUid())
				|| "0".equals(entityNew.getBBSUid())) {
			params.put("OptType", "0");
		} else {

			params.put("OptType", "1");
			params.put("BBSUid", entityNew.getBBSUid() + "");
		}

		rq_update_nickname.post(params);
	}
}
