/*
 * Shows the signed-in user's coin balance and links to a coin-earning web page and to the gift
 * mall. It borrows the application-wide MineRankHelper and registers its own listener for the
 * score-and-coin query during view setup. Only after that does it send the query, and only if the
 * user is authorized, so the reply reaches this screen. A reply with state "1" is parsed into a
 * MineCoin and written into the coin view.
 */
package com.zendatra.healthy.minescorecoin;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.BaseApplication;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.response.GetScoreAndCoinResponse;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.ui.WebBrowser;
import com.zendatra.healthy.ui.widget.MineCoinView;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DrawableFactory;

public class MineCoinActivity extends BaseActivity {

	View lay_how_to_add_coin, lay_gift_market;
	MineCoinView iv_coin_bg;
	TextView tv_exchange_gift;

	MineRankHelper mRankHelper;
	MineCoin mCoin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper comes from the application, so the query request it holds is shared with any
		// other screen that uses it.
		mRankHelper = ((BaseApplication) getActivity().getApplication()).getRankHelper();
		setContentView(R.layout.activity_mine_coin);
		initViews();

		// initViews must run first because it installs the query listener. Without authorization
		// no query is sent and the balance text is left unchanged.
		if (hasAuthor())
			mRankHelper.queryScoreAndCoin(getUid(), getPassword());
	}

	@Override
	protected void initViews() {
		super.initViews();
		setTitleName("我的健康币");

		lay_how_to_add_coin = findViewById(R.id.lay_how_to_add_coin);
		lay_gift_market = findViewById(R.id.lay_gift_market);

		// Each layout gets a state-list background built from a white and a #f1f1f1 gradient. The
		// radius arguments sit in opposite positions for the two layouts.
		lay_how_to_add_coin.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(DrawableFactory
				.makeNoStrokeGradientDrawable(Color.WHITE, DensityUtil.radius, DensityUtil.radius, 0, 0), DrawableFactory
				.makeNoStrokeGradientDrawable(Color.parseColor("#f1f1f1"), DensityUtil.radius, DensityUtil.radius, 0, 0)));

		lay_gift_market.setBackgroundDrawable(DrawableFactory
				.makeStateListDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.WHITE, 0, 0, DensityUtil.radius,
						DensityUtil.radius), DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#f1f1f1"), 0, 0,
						DensityUtil.radius, DensityUtil.radius)));

		tv_exchange_gift = (TextView) findViewById(R.id.tv_exchange_gift);
		iv_coin_bg = (MineCoinView) findViewById(R.id.iv_coin_bg);

		tv_exchange_gift.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(DrawableFactory
				.makeNoStrokeGradientDrawable(Color.parseColor("#43CD80")), DrawableFactory.makeNoStrokeGradientDrawable(Color
				.parseColor("#3CB371"))));

		// The exchange button is styled but made inert, so clicking it does nothing.
		tv_exchange_gift.setOnClickListener(null);
		tv_exchange_gift.setClickable(false);

		mRankHelper.setQueryScoreCoinListner(new SimpleResponseListener<GetScoreAndCoinResponse>(getActivity()) {
			@Override
			public void onResponseSuccess(GetScoreAndCoinResponse response) {
				// Only state "1" updates the balance. A coin value that is not a number is caught,
				// and the balance is left as it was.
				if ("1".equals(response.getState())) {
					try {
						int coin = Integer.parseInt(response.getUserCoin());
						mCoin = new MineCoin();
						mCoin.setCoin(coin);
						iv_coin_bg.setText("您当前拥有健康币: " + mCoin.getCoin());
					} catch (NumberFormatException e) {
						// Such a value leaves the balance text as it was.
					}
				}

				// A user stat of "-1" is checked separately from state and opens the
				// password-error dialog.
				if ("-1".equals(response.getUserStat()))
					UserInfoManager.getInstance().showUserPwdErrorDialog(mContext, response.getUserStat());
			}

			@Override
			public void onResponseError(String errorMessage) {
				// Errors get only the base listener's handling, and the shown balance stays as it
				// is.
				super.onResponseError(errorMessage);
			}
		});

		lay_how_to_add_coin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), WebBrowser.class);
				// The in-app browser receives its target address under the "URL" extra.
				intent.putExtra("URL", "http://jf.vendor.example/jj?type=task");
				startActivity(intent);

			}
		});
		lay_gift_market.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), GiftMallActivity.class);
				startActivity(intent);
			}
		});
	}
}
