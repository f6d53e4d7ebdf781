/*
 * Builds the settings screen: onCreate inflates the layout, initViews looks up and styles each
 * row, setListener attaches the click handlers, and the version-check request and share helper are
 * prepared once. A row either opens another activity, opens login with a "next" extra when the
 * user lacks authority, or does work in place. That work is clearing the cache on a background
 * thread and reporting back through mHandler, checking for a newer version over the network, or
 * sharing the app. onStart re-reads the current user on each visit and shows the logout row only
 * for an authorized user. The share listener is registered before each share and unregistered on
 * completion and in onDestroy.
 */
package com.zendatra.healthy.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.AppConfig;
import com.zendatra.healthy.application.AppManager;
import com.zendatra.healthy.application.BaseApplication;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.application.author.IAuthority;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.SharedEntity;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.response.LatestVersionResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.minescorecoin.MineRankHelper;
import com.zendatra.healthy.ui.widget.BaseLoadingProgressDialog;
import com.zendatra.healthy.ui.widget.NormalDialog;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.umeng.feedback.FeedBackActivity;
import com.zendatra.healthy.umeng.share.ShareApp;
import com.zendatra.healthy.utils.CacheUtil;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.NetWorkUtil;
import com.zendatra.healthy.utils.ToastBuilder;
import com.zendatra.healthy.web.InviteActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends BaseActivity{

	private FeedbackAgent fb;
	/** 账号管理 **/
	private View lay_account_manager;
	/** 意见反馈 **/
	private View gotoFeedback;
	/** 挂号须知 **/
	private View gotoAppointmentNotice;
	/** 检查版本 **/
	private View gotoNew;
	/**
	 * Logout row; its visibility is reset in onStart from the current user's authority.
	 */
	private View logout;

	/**
	 * Refreshed in every onStart; the account row's click handler reads the user again instead of
	 * using this field.
	 */
	private UserInfoEntityNew user;
	
	/** 清除缓存 **/
	private View clear_cache;
	/** 关于 **/
	private View lay_about;
	/** 分享 **/
	private View share;
	private View lay_invite;
	/**
	 * Built in onCreate; snsPostListener is attached to it on each share tap.
	 */
	ShareApp mUMengShare;
	
	/**
	 * Created in onCreate and reused by checkLastVersion, so one response listener serves every
	 * check.
	 */
	private BaseRequest<LatestVersionResponse> request;
	
	/**
	 * Copied from DensityUtil.radius; the backgrounds below read DensityUtil.radius directly.
	 */
	int radius;
	
	/**
	 * Created on the UI thread in onCreate, so runnables posted to it from the cache-clearing
	 * thread run on the UI thread.
	 */
	Handler mHandler;
	
	View root;
	
	ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
	
	/**
	 * Taken from the application object; used to award coins after a successful share.
	 */
	private MineRankHelper mRankHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		root = this.findViewById(R.id.root);
		fb = new FeedbackAgent(getActivity());
		// initViews must run before setListener, because setListener attaches handlers to the
		// views initViews looks up; the other order would throw NullPointerException.
		initViews();
		setListener();
		// Created after the listeners are set, which is fine because mHandler is only used from a
		// click, after onCreate returns.
		mHandler = new Handler();
		initLastVersionCheckRequest();
		// The share text ends with the same download URL that is also passed as the link target.
		mUMengShare = new ShareApp(getActivity(),
				new SharedEntity(
                        "健康帮帮",
                        "预约挂号，健康帮帮有最详细的专家介绍。到院就诊，健康帮帮有最贴心的医院导航。常规检查，健康帮帮有最专业的医检报告。健康帮帮，让挂号更简单！下载链接："+AppConfig.targetURL,
						AppConfig.targetURL, R.drawable.icon, null));
		mRankHelper = ((BaseApplication)getActivity().getApplication()).getRankHelper();
	}
	
	/** 分享*/
	SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {
			Logger.e("开始分享.");
		}

		// Unregisters itself first so each registration serves one share; an exception from
		// unregistering is swallowed so the result is still handled.
		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode,
				SocializeEntity entity) {
			try {
				mUMengShare.unregisterCallBack(snsPostListener);
			} catch (Exception e) {
			}
			// Only code 200 counts as success and awards coins for the stored uid and password;
			// any other code is only logged, with -101 given an extra message.
			if (eCode == 200) {
				Logger.e(platform.name() + " 分享成功.");
				mRankHelper.shareAppAddCoin(UserInfoManager.getUid(getActivity()), 
						UserInfoManager.getPassword(getActivity()));
				ToastBuilder.showOKToast(getActivity(), "分享成功!");
			} else {
				String eMsg = "";
				if (eCode == -101) {
					eMsg = "没有授权";
				}
				Logger.e(platform.name() + " 分享失败[" + eCode + "] " + eMsg);
			}
		}
	};

	@Override
	public void initViews() {
		super.initViews();
		setTitleName("设置");
		lay_account_manager = findViewById(R.id.lay_account_manager);
		logout = findViewById(R.id.lay_more_logout);
		gotoFeedback = findViewById(R.id.lay_more_yjfk);
		gotoAppointmentNotice = findViewById(R.id.lay_more_yyxz);
		gotoNew = findViewById(R.id.lay_more_bbgx);
		share = findViewById(R.id.lay_share);
		clear_cache = findViewById(R.id.lay_clear_cache);
		lay_about = findViewById(R.id.lay_about);
		lay_invite = findViewById(R.id.lay_invite);
		// If package info is not found, only the version label stays unset; the rest of the screen
		// still builds.
		try {
			PackageInfo packInfo = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0);
			TextView versionInfo = (TextView) findViewById(R.id.version_info);
			versionInfo.setText("版本: " + packInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		radius = DensityUtil.radius ;
		
		// Each row gets a state list of two flat gradients, white when normal and gray border when
		// pressed. The four radius arguments pick which corners are rounded. Standalone rows pass
		// radius for all four, rows opening a group for the first two, and rows closing a group
		// for the last two.
		lay_account_manager.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
				DrawableFactory.makeNoStrokeGradientDrawable(
						getResources().getColor(R.color.white), 
						DensityUtil.radius, DensityUtil.radius, DensityUtil.radius, DensityUtil.radius), 
				DrawableFactory.makeNoStrokeGradientDrawable(
						getResources().getColor(R.color.public_gray_border), 
						DensityUtil.radius, DensityUtil.radius, DensityUtil.radius, DensityUtil.radius)));
		
		gotoFeedback.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
				DrawableFactory.makeNoStrokeGradientDrawable(
						getResources().getColor(R.color.white), 
						DensityUtil.radius, DensityUtil.radius, 0, 0), 
				DrawableFactory.makeNoStrokeGradientDrawable(
						getResources().getColor(R.color.public_gray_border), 
						DensityUtil.radius, DensityUtil.radius, 0, 0)));
		
		// Share sits inside a group, so both states use a zero radius.
		share.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
				DrawableFactory.makeNoStrokeGradientDrawable(
						Color.WHITE, 
						0.0F), 
				DrawableFactory.makeNoStrokeGradientDrawable(
						getResources().getColor(R.color.public_gray_border), 
						0.0F)));
		
		lay_invite.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
				DrawableFactory.makeNoStrokeGradientDrawable(
						getResources().getColor(R.color.white), 
						0, 0, DensityUtil.radius, DensityUtil.radius), 
				DrawableFactory.makeNoStrokeGradientDrawable(
						getResources().getColor(R.color.public_gray_border), 
						0, 0, DensityUtil.radius, DensityUtil.radius)));
		
		lay_invite.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Without authority, login opens with the invite activity's class name as the
				// "next" extra instead of opening the invite screen.
				if(hasAuthor()){
					Intent intent = new Intent(getActivity(), InviteActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("next", InviteActivity.class.getName());
					startActivity(intent);
				}
			}
		});
		
		gotoAppointmentNotice.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
				DrawableFactory.makeNoStrokeGradientDrawable(
						getResources().getColor(R.color.white), 
						DensityUtil.radius, DensityUtil.radius, 0, 0), 
				DrawableFactory.makeNoStrokeGradientDrawable(
						getResources().getColor(R.color.public_gray_border), 
						DensityUtil.radius, DensityUtil.radius, 0, 0)));
		
		gotoNew.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
				DrawableFactory.makeNoStrokeGradientDrawable(
						getResources().getColor(R.color.white), 
						DensityUtil.radius, DensityUtil.radius, 0, 0), 
				DrawableFactory.makeNoStrokeGradientDrawable(
						getResources().getColor(R.color.public_gray_border), 
						DensityUtil.radius, DensityUtil.radius, 0, 0)));
		
		// Uses a shared selector resource rather than a built state list.
		clear_cache.setBackgroundResource(R.drawable.public_listview_selector);
		
		lay_about.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
				DrawableFactory.makeNoStrokeGradientDrawable(
						getResources().getColor(R.color.white), 
						0, 0, DensityUtil.radius, DensityUtil.radius), 
				DrawableFactory.makeNoStrokeGradientDrawable(
						getResources().getColor(R.color.public_gray_border), 
						0, 0, DensityUtil.radius, DensityUtil.radius)));
		
		logout.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
				DrawableFactory.makeNoStrokeGradientDrawable(
						getResources().getColor(R.color.white), 
						DensityUtil.radius, DensityUtil.radius, DensityUtil.radius, DensityUtil.radius), 
				DrawableFactory.makeNoStrokeGradientDrawable(
						getResources().getColor(R.color.public_gray_border), 
						DensityUtil.radius, DensityUtil.radius, DensityUtil.radius, DensityUtil.radius)));
	}

	@Override
	public void onDestroy() {
		// Exceptions from unregistering are swallowed so super.onDestroy always runs.
		try {
			mUMengShare.unregisterCallBack(snsPostListener);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	
	/**
	 * Sets up the request and its listener, which compares the server's version numbers with the
	 * installed versionCode.
	 */
	private void initLastVersionCheckRequest(){
		request = new BaseRequest<LatestVersionResponse>(LatestVersionResponse.class, URLs.getLatestversion());
		
		request.setOnResponse(new SimpleResponseListener<LatestVersionResponse>(getActivity()){

			@Override
			public void onResponseSuccess(final LatestVersionResponse response) {
				try {
					PackageInfo packInfo = SettingsActivity.this.getActivity().getPackageManager()
							.getPackageInfo(SettingsActivity.this.getActivity().getPackageName(), 0);
					// The forced-update prompt appears only on Wi-Fi and only when needVersion
					// exceeds the installed versionCode; otherwise version is compared. Example:
					// installed 12, needVersion 13, version 14 on mobile data skips this branch
					// and shows the ordinary update prompt; with version 12 instead, the
					// up-to-date message is shown.
					if (NetWorkUtil.isWifi(SettingsActivity.this.getActivity())
							&& Integer.parseInt(response.getNeedVersion()) > packInfo.versionCode) {
						final NormalDialog dialog = new NormalDialog(SettingsActivity.this.getActivity());
						dialog.setTextViewContent("当前软件版本过低，强烈建议您更新，是否更新?");
						dialog.setChoiceTwoListener(null,
								new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										// Both prompts start the download from the response's URL
										// path, show a toast and then close the dialog.
										downloadApk(response.getUrlPath());
										ToastBuilder.showWarnToast(SettingsActivity.this.getActivity(), "已开始下载");
										dialog.dismiss();
									}
								});
						dialog.show();
					} else {
						if (Integer.parseInt(response.getVersion()) > packInfo.versionCode) {
							final NormalDialog dialog = new NormalDialog(SettingsActivity.this.getActivity());
							dialog.setTextViewContent("检查到最新版本，是否更新?");
							dialog.setChoiceTwoListener(null, new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									downloadApk(response.getUrlPath());
									ToastBuilder.showWarnToast(SettingsActivity.this.getActivity(), "已开始下载");
									dialog.dismiss();
								}

							});
							dialog.show();
						} else {
							// Shown when neither server number is above the installed versionCode,
							// with the installed versionName appended.
							DialogUtils.showConfirmDialog(SettingsActivity.this.getActivity(),
									"当前已是最新版本 "+packInfo.versionName);
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
				}

			}

			// Both remaining callbacks defer entirely to the base listener.
			@Override
			public void onResponseError(String erroMessage) {
				super.onResponseError(erroMessage);
			}

			@Override
			public void onResponseLocal(LatestVersionResponse response) {
				super.onResponseLocal(response);
			}
			
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Re-read on every start, so returning from login or logout updates the row; INVISIBLE
		// keeps the row's space in the layout.
		user = UserInfoManager.getInstance().getCurrentUser(getActivity());
		logout.setVisibility(user.hasAuthor() ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void setListener() {
		gotoFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), FeedBackActivity.class);
				startActivity(intent);
			}

		});
		gotoAppointmentNotice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AppointmentNoticeActivity.class);
				startActivity(intent);
			}
		});

		logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks for confirmation first; the logout itself runs only from the dialog's
				// second choice.
				final NormalDialog dialog = DialogUtils.showNormalDialog(getActivity(), "确定要退出当前登录吗？", null, "确认");
				dialog.setChoiceTwoListener(null,  new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Login info is cleared before the login screen opens, and this screen is
						// not finished.
						UserInfoManager.getInstance().clearLoginInfo(getActivity());
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						UmengAnalysis.LoginEnter(getActivity());
						startActivity(intent);						
					}
				});
			}

		});
		gotoNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Below API level 9, or when getSDKVersionNumber cannot parse the level and
				// returns 0, no request is sent and the user is told to download from an app
				// market.
				if (getSDKVersionNumber() >= 9) {
					checkLastVersion();
				} else {
					DialogUtils.showConfirmDialog(getActivity(), "您的手机系统版本过低，请到APP市场自行下载.");
				}
			}
		});
		
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Registering before each share pairs with the unregister in onComplete.
				mUMengShare.setSnSPostListener(snsPostListener);
				mUMengShare.doShare();
			}
		});

		clear_cache.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Not cancelable, so the dialog stays until the posted runnable dismisses it.
				final BaseLoadingProgressDialog mProressDialog = new BaseLoadingProgressDialog(
						getActivity(), R.style.loading_progressdialog);
				mProressDialog.setCancelable(false);
				mProressDialog.setProgressDialogJint("清除中...");
				mProressDialog.show();
				// Clearing runs off the UI thread. The dismissal and toast are posted through
				// mHandler 500 ms after clearing and analytics finish.
				new Thread() {
					public void run() {
						CacheUtil.getInstance(getActivity()).clearAll(
								getActivity(), false);
						UmengAnalysis.MoreClearCache(getActivity());
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mProressDialog.dismiss();
								ToastBuilder.showToast(getActivity(),
										"清除成功", -1, 1000L);
							}
						}, 500L);
					}
				}.start();
			}
		});

		lay_account_manager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Authority is checked at click time, not taken from the user field set in
				// onStart.
				IAuthority user = UserInfoManager.getInstance().getCurrentUser(getActivity());
				Intent intent;
				if (user.hasAuthor()) {
					intent = new Intent(getActivity(), AccountManagerActivity.class);
				} else {
					intent = new Intent(getActivity(),LoginActivity.class);
					// The "next" extra is a literal full class name; AccountManagerActivity is in
					// this package, so the string matches its name.
					intent.putExtra("next",
							"com.zendatra.healthy.ui.AccountManagerActivity");
				}
				startActivity(intent);
			}
		});

		lay_about.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), AboutAcitivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Reuses the existing request, cancelling any earlier post before sending a new one; it is
	 * rebuilt only if null.
	 */
	private void checkLastVersion() {
		if(request == null) {
			initLastVersionCheckRequest();
		} else {
			request.cancel();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("Token", "");
		// The request body carries a Token and a Type of "1".
		params.put("Type", "1");
		request.post(params);
	}

	@SuppressLint("NewApi")
	private void downloadApk(String apkUrl) {
		AppManager.updateAPK(getActivity(), apkUrl);
	}

	// 获取当前android版本号
	public static int getSDKVersionNumber() {
		// Parses the string form of the API level; if it cannot be parsed, the result is 0.
		int sdkVersion;
		try {
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			sdkVersion = 0;
		}
		return sdkVersion;
	}
}
