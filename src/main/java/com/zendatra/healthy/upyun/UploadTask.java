/*
 * Uploads a local image to a storage bucket in the background, then posts the stored path to the
 * user-info endpoint as the new avatar. The constructor builds the update request. onPreExecute
 * shows a progress dialog. doInBackground signs and starts the upload, and the upload's completion
 * callback either sends the update or reports failure. Each outcome here asks DialogUtils to hide
 * the dialog, and a successful response stores the new image address in the cached user and asks
 * the fragment to redraw.
 */
package com.zendatra.healthy.upyun;

import android.app.Activity;
import android.os.AsyncTask;

import com.zendatra.healthy.application.AppConfig;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.entity.response.GetScoreAndCoinResponse;
import com.zendatra.healthy.fragment.MineFragment;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.minescorecoin.MineRankHelper;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;
import com.upyun.block.api.listener.CompleteListener;
import com.upyun.block.api.listener.ProgressListener;
import com.upyun.block.api.main.UploaderManager;
import com.upyun.block.api.utils.UpYunUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadTask extends AsyncTask<Void, Void, String> {

	private String localFilePath;
	private String bucket;
	private String savePath;
	private String formApiSecret;
	private Activity activity;
	MineFragment mineFragment;

	public UploadTask(MineFragment mineFragment, Activity actiAvity, String localFilePath, String bucket,
			String savePath, String formApiSecret) {
		this.localFilePath = localFilePath;
		this.bucket = bucket;
		this.savePath = savePath;
		this.formApiSecret = formApiSecret;
		this.activity = actiAvity;
		this.mineFragment = mineFragment;
		// Must run after activity is assigned, since the response listener is built from it.
		initRequest();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		DialogUtils.showProgressDialog(activity, false, "上传头像中...");
	}

	/**
	 * Built once by the constructor and posted only after a completed upload.
	 */
	BaseRequest<GetScoreAndCoinResponse> update_user_info;

	private void initRequest() {
		update_user_info = new BaseRequest<>(GetScoreAndCoinResponse.class, URLs.getUpdateuserinfo());
		update_user_info.setOnResponse(new SimpleResponseListener<GetScoreAndCoinResponse>(activity) {

			@Override
			public void onResponseError(String error) {
				super.onResponseError(error);
				DialogUtils.hideProgressDialog(activity);
				ToastBuilder.showWarnToast(mContext, "上传失败!");
			}

			@Override
			public void onResponseSuccess(GetScoreAndCoinResponse response) {
				super.onResponseSuccess(response);
				// 设置当前操作标识
				response.setOptName("上传头像");
				Logger.saveLogsToFile(mContext, AppConfig.getErrorLogFolderName(mContext), MineRankHelper.logName,
						response.toString());
				DialogUtils.hideProgressDialog(activity);
				// The dialog is already hidden before this check, so any other state ends with no
				// toast.
				if (response.getHttpState() == ResponseEntity.HttpState.SUCCESS) {
					// Only a non-empty value other than "0" is shown; a value of "5" shows
					// "+5健康币".
					if (!StringUtils.isEmpty(response.getUserCoin()) && !"0".equals(response.getUserCoin())) {
						ToastBuilder.showToast(mContext, "+" + response.getUserCoin() + "健康币");
					}
					ToastBuilder.showOKToast(activity, "修改头像成功");
					UserInfoEntityNew user = UserInfoManager.getInstance().getCurrentUser(activity);
					// Built from the same prefix and savePath as ImgUrl in sendUpdateRQ, so the
					// cached user matches what the server was sent.
					user.setImgUrl(
							"http://avatar-bucket.example" + savePath);
					UserInfoManager.getInstance().saveLoginInfo(activity, user);
					mineFragment.setHeadImage();
					mineFragment.onResume();
				}
			}
		});
	}

	/**
	 * Runs from the upload completion callback, sending the stored credentials together with the
	 * new image address.
	 */
	private void sendUpdateRQ() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Uid", UserInfoManager.getUid(activity));
		params.put("Password", UserInfoManager.getPassword(activity));
		params.put("ImgUrl",

				"http://avatar-bucket.example" + savePath);
		update_user_info.post(params);
	}

	@Override
	protected String doInBackground(Void... params) {
		File localFile = new File(localFilePath);
		try {

			ProgressListener progressListener = new ProgressListener() {
				@Override
				public void transferred(long transferedBytes, long totalBytes) {
					Logger.e("trans:" + transferedBytes + "; total:" + totalBytes);
				}
			};

			CompleteListener completeListener = new CompleteListener() {
				@Override
				public void result(boolean isComplete, String result, String error) {
					Logger.e("isComplete:" + isComplete + ";result:" + result + ";error:" + error);
					// On failure the dialog is closed here, since no request will follow.
					if (isComplete) {
						sendUpdateRQ();
					} else {
						DialogUtils.hideProgressDialog(activity);
						ToastBuilder.showWarnToast(activity, "上传失败!");
					}
				}
			};

			UploaderManager uploaderManager = UploaderManager.getInstance(bucket);
			uploaderManager.setConnectTimeout(60);
			uploaderManager.setResponseTimeout(60);

			// return_url is added before the policy and signature are computed, so both cover it;
			// the signature also uses formApiSecret.
			Map<String, Object> paramsMap = uploaderManager.fetchFileInfoDictionaryWith(localFile, savePath);

			paramsMap.put("return_url", "http://httpbin.org/get");
			String policyForInitial = UpYunUtils.getPolicy(paramsMap);
			String signatureForInitial = UpYunUtils.getSignature(paramsMap, formApiSecret);
			uploaderManager.upload(policyForInitial, signatureForInitial, localFile, progressListener, completeListener);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Reaching here only means the upload was started; its outcome arrives through
		// completeListener.
		return "result";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Null comes only from the catch, when preparing or starting the upload threw.
		if (result == null) {
			DialogUtils.hideProgressDialog(activity);
			ToastBuilder.showWarnToast(activity, "上传失败!");
		}
	}

}
