package com.zendatra.healthy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.BaseApplication;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.response.GetScoreAndCoinResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.minescorecoin.MineRankHelper;
import com.zendatra.healthy.ui.AccountManagerActivity;
import com.zendatra.healthy.ui.LoginActivity;
import com.zendatra.healthy.ui.MyAppointmentsActivity;
import com.zendatra.healthy.ui.MineCollectActivity;
import com.zendatra.healthy.ui.MyDelegateAppointmentActivity;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.StringUtils;

/**
 * 我的: 用户信息(头像、名字、手机、等级、健康币)与个人功能入口; 未登录时点击进入登录
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

	private View mView;
	private ImageView iv_head;
	private TextView tv_name, tv_phone, tv_level, tv_coin;
	private MineRankHelper mRankHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_mine, container, false);
		iv_head = (ImageView) mView.findViewById(R.id.iv_head);
		tv_name = (TextView) mView.findViewById(R.id.tv_name);
		tv_phone = (TextView) mView.findViewById(R.id.tv_phone);
		tv_level = (TextView) mView.findViewById(R.id.tv_level);
		tv_coin = (TextView) mView.findViewById(R.id.tv_coin);
		int[] clickable = { R.id.lay_user, R.id.lay_my_appointments, R.id.lay_my_delegations,
				R.id.lay_my_collect, R.id.lay_account_manager };
		for (int id : clickable) {
			mView.findViewById(id).setOnClickListener(this);
		}
		mRankHelper = ((BaseApplication) getActivity().getApplication()).getRankHelper();
		mRankHelper.setQueryScoreCoinListner(new BaseRequest.GsonResponseListener<GetScoreAndCoinResponse>() {

			@Override
			public void onResponseSuccess(GetScoreAndCoinResponse response) {
				if ("1".equals(response.getState()) && isAdded()) {
					showRank(response.getUserScore());
					tv_coin.setText("健康币: " + response.getUserCoin());
				}
			}

			@Override
			public void onResponseError(String errorStr) {
			}

			@Override
			public void onResponseLocal(GetScoreAndCoinResponse response) {
			}
		});
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		UserInfoEntityNew user = UserInfoManager.getInstance().getCurrentUser(getActivity());
		boolean login = user.hasAuthor();
		tv_phone.setVisibility(login ? View.VISIBLE : View.GONE);
		tv_level.setVisibility(login ? View.VISIBLE : View.GONE);
		tv_coin.setVisibility(login ? View.VISIBLE : View.GONE);
		if (login) {
			tv_name.setText(!StringUtils.isEmpty(user.getNickName()) ? user.getNickName() : user.getRealName());
			tv_phone.setText(StringUtils.getHidenPhoneNumber(user.getTelephone()));
			showRank(user.getUserScore());
			mRankHelper.queryScoreAndCoin(user.getUid(), user.getPassword());
		} else {
			tv_name.setText("登录 / 注册");
		}
		setHeadImage();
	}

	private void showRank(String score) {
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
		boolean login = UserInfoManager.hasAuthor(getActivity());
		boolean bound = "2".equals(UserInfoManager.getUserState(getActivity()));
		switch (v.getId()) {
		case R.id.lay_user:
			if (!login) {
				login();
			}
			break;
		case R.id.lay_my_appointments:
			if (login) {
				startActivity(new Intent(getActivity(), MyAppointmentsActivity.class).putExtra("show_null", !bound));
			} else {
				login(MyAppointmentsActivity.class.getName());
			}
			break;
		case R.id.lay_my_delegations:
			if (login) {
				startActivity(new Intent(getActivity(), MyDelegateAppointmentActivity.class).putExtra("show_null",
						!bound));
			} else {
				login(MyDelegateAppointmentActivity.class.getName());
			}
			break;
		case R.id.lay_my_collect:
			if (login) {
				startActivity(new Intent(getActivity(), MineCollectActivity.class));
			} else {
				login(MineCollectActivity.class.getName());
			}
			break;
		case R.id.lay_account_manager:
			if (login) {
				startActivity(new Intent(getActivity(), AccountManagerActivity.class));
			} else {
				login(AccountManagerActivity.class.getName());
			}
			break;
		}
	}
}
