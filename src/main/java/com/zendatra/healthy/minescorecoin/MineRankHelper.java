/*
 * Sends the server requests that award or report a user's score and coins, and maps scores to rank
 * levels. Each request object is built lazily on first use and then reused: later calls cancel it
 * and post again with fresh uid and password parameters, and only when UserInfoManager reports the
 * user authorized. The award listeners tag the response with an operation name, append it to a
 * shared log file, and toast the gained amount when it is present and not "0". The score-and-coin
 * query has no built-in listener; screens attach one through setQueryScoreCoinListner.
 */
package com.zendatra.healthy.minescorecoin;

import android.content.Context;

import com.zendatra.healthy.application.AppConfig;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.entity.response.GetScoreAndCoinResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.BaseRequest.GsonResponseListener;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import java.util.HashMap;
import java.util.Map;

public class MineRankHelper {
	/**
	 * File name used by every award listener when appending response logs to the app's error-log
	 * folder.
	 */
	public static String logName = "ScoresAndCoinsLog.txt";
	/**
	 * Used for the authorization checks, the log writes and the toasts, including those made later
	 * from response listeners.
	 */
	Context mContext;

	public MineRankHelper(Context context) {
		this.mContext = context;
	}

	/**
	 * Null until the first dailySign call creates it.
	 */
	BaseRequest<GetScoreAndCoinResponse> rq_daily_sign;

	private void initShareReportViewRQ() {

	}

	private void initDailySignRQ() {
		rq_daily_sign = new BaseRequest<GetScoreAndCoinResponse>(GetScoreAndCoinResponse.class, URLs.getDailysign());

		rq_daily_sign.setOnResponse(new GsonResponseListener<GetScoreAndCoinResponse>() {

			@Override
			public void onResponseSuccess(GetScoreAndCoinResponse response) {
				// The label is set before logging so each log entry names the action that earned
				// the reward.
				response.setOptName("每日签到");
				Logger.saveLogsToFile(mContext, AppConfig.getErrorLogFolderName(mContext), logName, response.toString());
				if ("1".equals(response.getState())) {
					// Toasts only a non-empty coin amount other than "0". For example, "5" shows a
					// +5 coin toast, while "0" or an empty value shows nothing.
					if (!StringUtils.isEmpty(response.getUserCoin()) && !"0".equals(response.getUserCoin()))
						ToastBuilder.showToast(mContext, "+" + response.getUserCoin() + "健康币");
				}
			}

			// Failures and local responses produce no log entry and no toast.
			@Override
			public void onResponseError(String erroMessage) {

			}

			@Override
			public void onResponseLocal(GetScoreAndCoinResponse response) {

			}

		});
	}

	private void initShareCreateReservationRQ() {

	}

	BaseRequest<GetScoreAndCoinResponse> rq_SubComment;

	public void initSubCommentRQ() {
		rq_SubComment = new BaseRequest<GetScoreAndCoinResponse>(GetScoreAndCoinResponse.class, URLs.getSubcomment());

		rq_SubComment.setOnResponse(new GsonResponseListener<GetScoreAndCoinResponse>() {

			@Override
			public void onResponseSuccess(GetScoreAndCoinResponse response) {
				response.setOptName("提交建议");
				Logger.saveLogsToFile(mContext, AppConfig.getErrorLogFolderName(mContext), logName, response.toString());
				// Unlike the coin awards, this one reports score and toasts without requiring
				// state "1".
				if (!StringUtils.isEmpty(response.getUserScore()) && !"0".equals(response.getUserScore()))

					ToastBuilder.showToast(mContext, "+" + response.getUserScore() + "积分");
			}

			@Override
			public void onResponseError(String erroMessage) {
			}

			@Override
			public void onResponseLocal(GetScoreAndCoinResponse response) {
			}

		});
	}

	BaseRequest<GetScoreAndCoinResponse> rq_ClickBanner;

	private void initClickBannerRQ() {
		rq_ClickBanner = new BaseRequest<GetScoreAndCoinResponse>(GetScoreAndCoinResponse.class, URLs.getClickbanner());

		rq_ClickBanner.setOnResponse(new GsonResponseListener<GetScoreAndCoinResponse>() {

			@Override
			public void onResponseSuccess(GetScoreAndCoinResponse response) {
				response.setOptName("点击广告");
				Logger.saveLogsToFile(mContext, AppConfig.getErrorLogFolderName(mContext), logName, response.toString());
				if ("1".equals(response.getState())) {
					if (!StringUtils.isEmpty(response.getUserCoin()) && !"0".equals(response.getUserCoin()))
						ToastBuilder.showToast(mContext, "+" + response.getUserCoin() + "健康币");
				}
			}

			@Override
			public void onResponseError(String erroMessage) {
			}

			@Override
			public void onResponseLocal(GetScoreAndCoinResponse response) {
			}

		});
	}

	BaseRequest<GetScoreAndCoinResponse> rq_ShareInfoAddCoin;

	private void initShareInfoAddCoinRQ() {
		rq_ShareInfoAddCoin = new BaseRequest<GetScoreAndCoinResponse>(GetScoreAndCoinResponse.class, URLs.getShareinfoaddcoin());

		rq_ShareInfoAddCoin.setOnResponse(new GsonResponseListener<GetScoreAndCoinResponse>() {

			@Override
			public void onResponseSuccess(GetScoreAndCoinResponse response) {
				response.setOptName("分享资讯");
				Logger.saveLogsToFile(mContext, AppConfig.getErrorLogFolderName(mContext), logName, response.toString());
				if ("1".equals(response.getState())) {
					if (!StringUtils.isEmpty(response.getUserCoin()) && !"0".equals(response.getUserCoin()))
						ToastBuilder.showToast(mContext, "+" + response.getUserCoin() + "健康币");
				}
			}

			@Override
			public void onResponseError(String erroMessage) {
			}

			@Override
			public void onResponseLocal(GetScoreAndCoinResponse response) {
			}

		});
	}

	BaseRequest<GetScoreAndCoinResponse> rq_ShareAppAddCoin;

	private void initShareAppAddCoin() {
		rq_ShareAppAddCoin = new BaseRequest<GetScoreAndCoinResponse>(GetScoreAndCoinResponse.class, URLs.getShareAppAddCoin());

		rq_ShareAppAddCoin.setOnResponse(new GsonResponseListener<GetScoreAndCoinResponse>() {

			@Override
			public void onResponseSuccess(GetScoreAndCoinResponse response) {
				response.setOptName("分享APP");
				Logger.saveLogsToFile(mContext, AppConfig.getErrorLogFolderName(mContext), logName, response.toString());
				if ("1".equals(response.getState())) {
					if (!StringUtils.isEmpty(response.getUserCoin()) && !"0".equals(response.getUserCoin()))
						ToastBuilder.showToast(mContext, "+" + response.getUserCoin() + "健康币");
				}
			}

			@Override
			public void onResponseError(String erroMessage) {
			}

			@Override
			public void onResponseLocal(GetScoreAndCoinResponse response) {
			}

		});
	}

	BaseRequest<GetScoreAndCoinResponse> rq_get_score_coin;

	private void initGetScoreAndCoinRQ() {
		// Built without a listener, so replies are handled only once setQueryScoreCoinListner
		// attaches one.
		rq_get_score_coin = new BaseRequest<GetScoreAndCoinResponse>(GetScoreAndCoinResponse.class, URLs.GetScoreCoinValue());
	}

	public void clickBanner(String uid, String password, String bannerorder) {
		// For a user without authorization nothing happens, and the request object is not even
		// created.
		if (UserInfoManager.hasAuthor(mContext)) {
			if (rq_ClickBanner != null)
				rq_ClickBanner.cancel();
			else
				initClickBannerRQ();

			Map<String, String> params = makeCommonConfig(uid, password);
			// makeCommonConfig returns a fresh map on each call, so adding bannerorder does not
			// reach other requests.
			params.put("bannerorder", bannerorder);
			rq_ClickBanner.post(params);
		}
	}

	public void dailySign(String uid, String password) {
		if (UserInfoManager.hasAuthor(mContext)) {

			if (rq_daily_sign != null)
				rq_daily_sign.cancel();
			else
				initDailySignRQ();

			// Same two parameters as makeCommonConfig, built inline.
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", uid);
			params.put("password", password);
			rq_daily_sign.post(params);
		}
	}

	public void queryScoreAndCoin(String uid, String password) {
		if (UserInfoManager.hasAuthor(mContext)) {
			if (rq_get_score_coin != null)
				rq_get_score_coin.cancel();
			else
				initGetScoreAndCoinRQ();

			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", uid);
			params.put("password", password);

			rq_get_score_coin.post(params);
		}
	}

	public Map<String, String> makeCommonConfig(String uid, String password) {
		// A new map per call lets callers add their own keys without affecting other requests.
		Map<String, String> params = new HashMap<String, String>();

		params.put("uid", uid);
		params.put("password", password);

		return params;
	}

	public void shareInfoAddCoin(String uid, String password) {
		if (UserInfoManager.hasAuthor(mContext)) {
			if (rq_ShareInfoAddCoin != null)
				rq_ShareInfoAddCoin.cancel();
			else
				initShareInfoAddCoinRQ();

			rq_ShareInfoAddCoin.post(makeCommonConfig(uid, password));
		}
	}

	public void shareAppAddCoin(String uid, String password) {
		if (UserInfoManager.hasAuthor(mContext)) {
			if (rq_ShareAppAddCoin != null)
				rq_ShareAppAddCoin.cancel();
			else
				initShareAppAddCoin();
			rq_ShareAppAddCoin.post(makeCommonConfig(uid, password));
		}
	}

	public void subComment(String uid, String password) {
		if (UserInfoManager.hasAuthor(mContext)) {

			if (rq_SubComment != null)
				rq_SubComment.cancel();
			else
				initSubCommentRQ();

			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", uid);
			params.put("password", password);
			rq_SubComment.post(params);
		}
	}

	public void shareReportView(String uid, String password, String reportId) {

	}

	public void shareCreateReservation(String uid, String password, String reserveCode) {

	}

	public void setQueryScoreCoinListner(GsonResponseListener<GetScoreAndCoinResponse> onResponse) {
		// the request may not exist yet if no query has been made
		if (rq_get_score_coin == null)
			initGetScoreAndCoinRQ();
		rq_get_score_coin.setOnResponse(onResponse);
	}

	/**
	 * Wraps a raw coin count in a new MineCoin with no validation, so negative counts pass
	 * through.
	 */
	public MineCoin getCoin(int coin) {
		MineCoin coinOBJ = new MineCoin();
		coinOBJ.setCoin(coin);
		return coinOBJ;
	}

	/**
	 * Each threshold is an exclusive upper bound. For 450, the checks against 120 and 300 fail and
	 * the check against 1000 passes, giving level 3. Scores of 30000 and above reach level 6, and
	 * negative scores fall into level 1. The last branch catches every remaining int, so label and
	 * level are always set.
	 */
	public MineRank getRank(int score) {
		MineRank rank = new MineRank();
		rank.score = score;
		if (score < 120) {
			rank.label = "健康新手";
			rank.level = 1;
		} else if (score < 300) {
			rank.label = "健康助理";
			rank.level = 2;
		} else if (score < 1000) {
			rank.label = "健康使者";
			rank.level = 3;
		} else if (score < 5000) {
			rank.label = "健康达人";
			rank.level = 4;
		} else if (score < 30000) {
			rank.label = "健康专家";
			rank.level = 5;
		} else if (score >= 30000) {
			rank.label = "健康大师";
			rank.level = 6;
		}

		return rank;
	}

	/**
	 * Returns the lower bound of the score range getRank uses for a level, so
	 * getLevelMinScore(getRank(450).level) is 300. A level outside 1 to 6 yields 0, the same as
	 * level 1.
	 */
	public int getLevelMinScore(int level) {
		int i = 0;
		switch (level) {
		case 1:
			i = 0;
			break;
		case 2:
			i = 120;
			break;
		case 3:
			i = 300;
			break;
		case 4:
			i = 1000;
			break;
		case 5:
			i = 5000;
			break;
		case 6:
			i = 30000;
			break;
		}

		return i;
	}
}
