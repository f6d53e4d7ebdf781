/*
 * Shows the user's growth level. onCreate takes the application's shared MineRankHelper, builds
 * the views, registers a response listener on the helper, and only then starts the score-and-coin
 * query. When the response arrives, the listener turns the returned score into a MineRank through
 * the helper, and updateMineInfo fills the stars, the level image, the score text and a progress
 * bar toward the next level. Two rows open WebBrowser with an information page.
 */
package com.zendatra.healthy.minescorecoin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.BaseApplication;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.response.GetScoreAndCoinResponse;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.ui.WebBrowser;

public class MineScoreActivity extends BaseActivity {
	TextView tv_cur_rank;
	/** 现在积分 */
	TextView tv_cur_score;
	/** 升级所需积分 */
	TextView tv_upgrade_remain;

	View lay_rank_intro;
	/** 现在所处的等级 */
	MineRank mRank;
	ProgressBar progress_mine_rank;
	MineRankHelper mRankHelper;
	/** 星星用LinearLayout动态增加 */
	LinearLayout mine_rank_stars_lay;
	ImageView iv_mine_level;
	View lay_how_to_add_score;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper comes from the application object rather than being created here, so this
		// activity shares it instead of owning it.
		mRankHelper = ((BaseApplication) getActivity().getApplication())
				.getRankHelper();
		setContentView(R.layout.activity_mine_score);
		initViews();
		// The listener has to be registered before the query at the next step, so that a response
		// cannot arrive with no listener set.
		initRQListner();
		// Without hasAuthor() no query is sent and no progress dialog is shown, so the views keep
		// their layout defaults.
		if (hasAuthor()) {
			mRankHelper.queryScoreAndCoin(getUid(), getPassword());
			showProgressDialog();
		}
	}

	// 添加星星
	private void addStars(int level) {
		// Old stars are cleared first so that repeated updates do not pile up; a level of 0 or
		// less leaves the row empty.
		mine_rank_stars_lay.removeAllViews();
		for (int i = 1; i <= level; i++) {
			View v = LayoutInflater.from(getActivity()).inflate(
					R.layout.mine_star_layout, null, false);
			mine_rank_stars_lay.addView(v);
		}
	}

	/**
	 * Only levels 1 to 6 have a drawable; any other value hides the image instead.
	 */
	private void setLevelImage(int level) {
		switch (level) {
		case 1:
			iv_mine_level.setImageResource(R.drawable.level1);
			break;
		case 2:
			iv_mine_level.setImageResource(R.drawable.level2);
			break;
		case 3:
			iv_mine_level.setImageResource(R.drawable.level3);
			break;
		case 4:
			iv_mine_level.setImageResource(R.drawable.level4);
			break;
		case 5:
			iv_mine_level.setImageResource(R.drawable.level5);
			break;
		case 6:
			iv_mine_level.setImageResource(R.drawable.level6);
			break;
		default:
			iv_mine_level.setVisibility(View.GONE);
			break;
		}
	}

	private void updateMineInfo(final MineRank rank) {
		addStars(rank.getLevel());
		tv_cur_rank.setText("当前等级: " + rank.getLabel());
		setLevelImage(rank.getLevel());
		tv_cur_score.setText("当前成长值" + rank.getScore() + "点");
		progress_mine_rank.setVisibility(View.VISIBLE);
		// Level 6 is treated as the top: it gets a full bar and no remaining-score text.
		if (rank.getLevel() < 6) {
			int next_level = rank.getLevel() + 1;
			// Points missing to reach the next level's minimum. With illustrative minimums of 100
			// for the current level and 300 for the next, a score of 250 shows 50 here.
			int remain_score = mRankHelper.getLevelMinScore(next_level)
					- rank.getScore();
			tv_upgrade_remain.setText("升级还需" + remain_score + "点");

			Logger.e((rank.getScore() - mRankHelper.getLevelMinScore(rank
					.getLevel()))
					+ " "
					+ (mRankHelper.getLevelMinScore(next_level) - mRankHelper
							.getLevelMinScore(rank.getLevel())));
			// The casts to double avoid integer division, which would give 0 for any score below
			// the next threshold. With the same numbers, (250-100)/(300-100)*100 = 75, which is
			// then truncated to an int.
			double progress_value = (double) (rank.getScore() - mRankHelper
					.getLevelMinScore(rank.getLevel()))
					/ (double) (mRankHelper.getLevelMinScore(next_level) - mRankHelper
							.getLevelMinScore(rank.getLevel())) * 100;
			Logger.e(progress_value + "");
			progress_mine_rank.setProgress((int) progress_value);
		} else {
			progress_mine_rank.setProgress(100);
			tv_upgrade_remain.setVisibility(View.GONE);
		}
	}

	private void initRQListner() {
		mRankHelper
				.setQueryScoreCoinListner(new SimpleResponseListener<GetScoreAndCoinResponse>(
						this) {
					@Override
					public void onResponseSuccess(
							GetScoreAndCoinResponse response) {
						hideProgressDialog();
						// A "-1" user stat shows the password error dialog, and the score below is
						// still parsed afterwards.
						if ("-1".equals(response.getUserStat())) {
							UserInfoManager.getInstance().showUserPwdErrorDialog(
									mContext, response.getUserStat());
						}
						// A non-numeric score makes parseInt throw, and so can any failure in
						// getRank or updateMineInfo; the exception is only printed and the views
						// stay as they were.
						try {
							Logger.e("mScore = " + response.getUserScore()
									+ " mCoin " + response.getUserCoin());

							mRank = mRankHelper.getRank(Integer.parseInt(response.getUserScore()));
							Logger.e("mRank = " + mRank.getLabel() + " mLevel "
									 + mRank.getLevel());
							updateMineInfo(mRank);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onResponseError(String errorMessage) {
						super.onResponseError(errorMessage);
						// The superclass handles the error message; this override also dismisses
						// the progress dialog opened in onCreate.
						hideProgressDialog();
					}
				});
	}

	@Override
	protected void initViews() {
		super.initViews();
		setTitleName("我的等级");
		iv_mine_level = (ImageView) findViewById(R.id.iv_mine_level);
		mine_rank_stars_lay = (LinearLayout) findViewById(R.id.mine_rank_stars_lay);
		tv_cur_rank = (TextView) findViewById(R.id.tv_cur_rank);
		tv_cur_score = (TextView) findViewById(R.id.tv_cur_score);
		tv_upgrade_remain = (TextView) findViewById(R.id.tv_upgrade_remain);
		progress_mine_rank = (ProgressBar) findViewById(R.id.progress_mine_rank);
		lay_rank_intro = findViewById(R.id.lay_rank_intro);
		lay_how_to_add_score = findViewById(R.id.lay_how_to_add_score);
		lay_how_to_add_score
				.setBackgroundResource(R.drawable.public_listview_selector);
		lay_rank_intro
				.setBackgroundResource(R.drawable.public_listview_selector);
		// Both rows start WebBrowser and pass the page address under the extra key "URL"; they
		// differ only in the type parameter.
		lay_rank_intro.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WebBrowser.class);
				intent.putExtra("URL", "http://points.example/jj?type=grade");
				startActivity(intent);
			}
		});
		lay_how_to_add_score.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WebBrowser.class);
				intent.putExtra("URL", "http://points.example/jj?type=grow");
				startActivity(intent);
			}
		});
	}
}
