/*
 * Fragment that shows the current user's name, masked phone number, level and coin balance, opens
 * the personal screens, and lets a logged-in user pick a new avatar. Each onResume redraws the
 * view from the locally stored user. When the user is logged in, it also asks the shared
 * MineRankHelper for fresh score and coin values, which come back through mScoreCoinListener;
 * onPause detaches that listener. Most entries go through open, which sends a logged-out user to
 * log in first. A picked image is scaled, cropped, written to AppConfig.UPYUN_localFilePath and
 * passed to UploadTask.
 */
package com.zendatra.healthy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.AppConfig;
import com.zendatra.healthy.application.BaseApplication;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.response.GetScoreAndCoinResponse;
import com.zendatra.healthy.healthcircle.MineCircleListActivity;
import com.zendatra.healthy.healthcircle.MineTopicListActivity;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.minescorecoin.MineCoinActivity;
import com.zendatra.healthy.minescorecoin.MineRankHelper;
import com.zendatra.healthy.minescorecoin.MineScoreActivity;
import com.zendatra.healthy.personal.UserInfoShowActivity;
import com.zendatra.healthy.ui.AccountManagerActivity;
import com.zendatra.healthy.ui.DelegateReservationActivity;
import com.zendatra.healthy.ui.MineCollectActivity;
import com.zendatra.healthy.ui.MyAppointmentsActivity;
import com.zendatra.healthy.ui.MyDelegateAppointmentActivity;
import com.zendatra.healthy.ui.SettingsActivity;
import com.zendatra.healthy.upyun.UploadTask;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.PictureHelper;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 我的: 用户信息(头像、名字、手机、等级、健康币)与个人功能入口; 未登录时点击进入登录
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

	/** 相册选取头像 */
	private static final int REQUEST_PICK_HEAD = 1;
	/** 头像所在的又拍云空间及其表单 API 密钥 */
	private static final String UPYUN_BUCKET = "avatar-bucket";
	private static final String UPYUN_FORM_API_SECRET = "avatar-form-api-secret";

	private View mView;
	private ImageView iv_head;
	private TextView tv_name, tv_phone, tv_level, tv_coin;
	/**
	 * Taken from BaseApplication, so this fragment and every other caller of getRankHelper share
	 * one instance.
	 */
	private MineRankHelper mRankHelper;
	private BaseRequest.GsonResponseListener<GetScoreAndCoinResponse> mScoreCoinListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_mine, container, false);
		iv_head = (ImageView) mView.findViewById(R.id.iv_head);
		tv_name = (TextView) mView.findViewById(R.id.tv_name);
		tv_phone = (TextView) mView.findViewById(R.id.tv_phone);
		tv_level = (TextView) mView.findViewById(R.id.tv_level);
		tv_coin = (TextView) mView.findViewById(R.id.tv_coin);
		// Each id must be present in fragment_mine; otherwise findViewById returns null and
		// setOnClickListener throws.
		int[] clickable = { R.id.lay_user, R.id.lay_my_appointments, R.id.lay_my_delegations, R.id.lay_delegate_doctor,
				R.id.lay_my_collect, R.id.lay_account_manager, R.id.iv_head,
				R.id.lay_settings, R.id.lay_mine_score, R.id.lay_mine_coin, R.id.lay_my_topics, R.id.lay_my_follows };
		for (int id : clickable) {
			mView.findViewById(id).setOnClickListener(this);
		}
		mRankHelper = ((BaseApplication) getActivity().getApplication()).getRankHelper();
		mScoreCoinListener = new BaseRequest.GsonResponseListener<GetScoreAndCoinResponse>() {

			@Override
			public void onResponseSuccess(GetScoreAndCoinResponse response) {
				// Only state "1" updates the view. isAdded() guards against an answer that arrives
				// after the fragment has been detached.
				if ("1".equals(response.getState()) && isAdded()) {
					showRank(response.getUserScore());
					tv_coin.setText("健康币: " + response.getUserCoin());
				}
			}

			// Errors and local answers leave the values drawn from the stored user in onResume.
			@Override
			public void onResponseError(String errorStr) {
			}

			@Override
			public void onResponseLocal(GetScoreAndCoinResponse response) {
			}
		};
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The user is read on every resume, so a login, logout or profile change made on another
		// screen appears when the user returns.
		UserInfoEntityNew user = UserInfoManager.getInstance().getCurrentUser(getActivity());
		boolean login = user.hasAuthor();
		tv_phone.setVisibility(login ? View.VISIBLE : View.GONE);
		tv_level.setVisibility(login ? View.VISIBLE : View.GONE);
		tv_coin.setVisibility(login ? View.VISIBLE : View.GONE);
		if (login) {
			tv_name.setText(!StringUtils.isEmpty(user.getNickName()) ? user.getNickName() : user.getRealName());
			tv_phone.setText(StringUtils.getHidenPhoneNumber(user.getTelephone()));
			// The stored score is shown first so the level is not blank while the request is
			// running; a successful answer then overwrites it.
			showRank(user.getUserScore());
			// the level and coin screens share the rank helper: take its answers back
			mRankHelper.setQueryScoreCoinListner(mScoreCoinListener);
			mRankHelper.queryScoreAndCoin(user.getUid(), user.getPassword());
		} else {
			tv_name.setText("登录 / 注册");
		}
		// This runs whether or not the user is logged in, so the avatar always follows the stored
		// user.
		setHeadImage();
	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume hands the listener back when logged in
		mRankHelper.setQueryScoreCoinListner(null);
	}

	private void showRank(String score) {
		// An empty score counts as 0, and "120" gives getRank(120). Non-numeric text throws
		// NumberFormatException.
		int value = StringUtils.isEmpty(score) ? 0 : Integer.parseInt(score);
		tv_level.setText(mRankHelper.getRank(value).getLabel());
	}

	/**
	 * 显示当前用户头像
	 */
	public void setHeadImage() {
		UserInfoEntityNew user = UserInfoManager.getInstance().getCurrentUser(getActivity());
		DisplayTypeUtils.displayImage(user.getImgUrl(), iv_head,
				new DisplayTypeUtils().getCommon(R.drawable.per_head, R.drawable.per_head, R.drawable.per_head));
	}

	@Override
	public void onClick(View v) {
		// Login and binding are read on every click rather than cached. bound is true only when
		// the user state is "2".
		boolean login = UserInfoManager.hasAuthor(getActivity());
		boolean bound = "2".equals(UserInfoManager.getUserState(getActivity()));
		switch (v.getId()) {
		case R.id.lay_user:
			if (!login) {
				login();
			} else {
				startActivity(new Intent(getActivity(), UserInfoShowActivity.class));
			}
			break;
		case R.id.iv_head:
			if (login) {
				// The chosen image comes back in onActivityResult under REQUEST_PICK_HEAD.
				startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK_HEAD);
			} else {
				login();
			}
			break;
		case R.id.lay_settings:
			startActivity(new Intent(getActivity(), SettingsActivity.class));
			break;
		case R.id.lay_my_appointments:
			// show_null is the inverse of bound, so an account whose state is not "2" opens the
			// list with show_null set to true.
			open(login, new Intent(getActivity(), MyAppointmentsActivity.class).putExtra("show_null", !bound));
			break;
		case R.id.lay_my_delegations:
			open(login, new Intent(getActivity(), MyDelegateAppointmentActivity.class).putExtra("show_null", !bound));
			break;
		case R.id.lay_delegate_doctor:
			open(login, new Intent(getActivity(), DelegateReservationActivity.class));
			break;
		case R.id.lay_my_collect:
			open(login, new Intent(getActivity(), MineCollectActivity.class));
			break;
		case R.id.lay_mine_score:
			open(login, new Intent(getActivity(), MineScoreActivity.class));
			break;
		case R.id.lay_mine_coin:
			open(login, new Intent(getActivity(), MineCoinActivity.class));
			break;
		case R.id.lay_my_topics:
			open(login, new Intent(getActivity(), MineTopicListActivity.class));
			break;
		case R.id.lay_my_follows:
			open(login, new Intent(getActivity(), MineCircleListActivity.class));
			break;
		case R.id.lay_account_manager:
			open(login, new Intent(getActivity(), AccountManagerActivity.class));
			break;
		}
	}

	/**
	 * 选好的图片裁成正方形存入 AppConfig.UPYUN_localFilePath, 再上传为当前用户的头像
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, a cancelled pick and an answer without a URI all stop here.
		if (requestCode != REQUEST_PICK_HEAD || resultCode != Activity.RESULT_OK || data == null
				|| data.getData() == null) {
			return;
		}
		// The content URI is turned into a file path first. A path that cannot be resolved or
		// decoded ends in the same warning.
		String path = PictureHelper.getPath(getActivity(), data.getData());
		Bitmap picture = path == null ? null : PictureHelper.getImageFromPath(getActivity(), path, 400, 400);
		if (picture == null) {
			ToastBuilder.showWarnToast(getActivity(), "无法读取该图片");
			return;
		}
		File head = new File(AppConfig.UPYUN_localFilePath);
		// The parent folder may not exist on first use; mkdirs does nothing if it already exists.
		head.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(head)) {
			// The picture decoded at 400x400 is cropped to 200x200. try-with-resources closes the
			// stream on both success and failure.
			PictureHelper.getCropImageByScale(getActivity(), picture, 200, 200).compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			ToastBuilder.showWarnToast(getActivity(), "无法保存头像");
			return;
		}
		// Each upload gets its own name; for example, uid 42 gives /upload/avatar/42_<millis>.png.
		String savePath = "/upload/avatar/" + UserInfoManager.getUid(getActivity()) + "_" + System.currentTimeMillis()
				+ ".png";
		// UploadTask receives this fragment along with the local file, the bucket, the remote path
		// and the key; what happens after the upload is up to UploadTask.
		new UploadTask(this, getActivity(), head.getAbsolutePath(), UPYUN_BUCKET, savePath, UPYUN_FORM_API_SECRET)
				.execute();
	}

	/**
	 * 已登录时打开该页面, 否则先登录, 登录后再打开
	 */
	private void open(boolean login, Intent intent) {
		if (login) {
			startActivity(intent);
		} else {
			// Only the target class name is passed to login, so extras such as show_null are not
			// carried over. Every intent passed here names a class, so getComponent is not null.
			login(intent.getComponent().getClassName());
		}
	}
}
