/*
 * Shows a banner page in the inherited web view and lets the user share it. A custom chrome client
 * drives the progress bar and, once the page reaches full progress or reports its title, builds
 * the share object and connects the share button to it. The share callback field is shared by the
 * click handlers, onDestroy and the callback itself. It unregisters itself on completion, and a
 * successful share (code 200) credits coins through the rank helper and shows a toast.
 */
package com.zendatra.healthy.web;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.entity.SharedEntity;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.minescorecoin.MineRankHelper;
import com.zendatra.healthy.ui.WebBrowser;
import com.zendatra.healthy.umeng.share.ShareApp;
import com.zendatra.healthy.utils.ToastBuilder;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class BannerViewer extends WebBrowser {

	/**
	 * Right-hand title-bar image; it is made visible in onCreate but has no click listener until
	 * the page reaches 100 percent or its title arrives.
	 */
	ImageView iv_share;

	private MineRankHelper mRankHelper;

	@SuppressLint("SetJavaScriptEnabled")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pb_load.setVisibility(View.VISIBLE);
		mRankHelper = new MineRankHelper(mContext);

		iv_share = getRightImg();
		iv_share.setImageResource(R.drawable.selector_info_share);
		iv_share.setVisibility(View.VISIBLE);

		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pb_load.setProgress(newProgress);
				// At 100 the bar is hidden and the share uses a fixed title. If onReceivedTitle
				// runs later it replaces mUMengShare and the listener, so whichever callback runs
				// last decides the shared title.
				if (newProgress == 100) {
					// 分享APP
					mUMengShare = new ShareApp(getActivity(), new SharedEntity(
							"健康帮帮", "健康帮帮-南京最好的挂号软件", mURL, -1, getIntent()
									.getStringExtra("bannerimg")));
					iv_share.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							mUMengShare.setSnSPostListener(mSnsPostListener);
							mUMengShare.doShare();
						}
					});
					pb_load.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Logger.e("title", title);
				setTitleName(title);

				// 分享APP
				mUMengShare = new ShareApp(getActivity(), new SharedEntity(
						title, "健康帮帮-南京最好的挂号软件", mURL, -1, getIntent()
								.getStringExtra("bannerimg")));
				iv_share.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						mUMengShare.setSnSPostListener(mSnsPostListener);
						mUMengShare.doShare();
					}
				});
			}

		};
		mWebView.setWebChromeClient(wvcc);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// mUMengShare is only assigned inside the chrome callbacks, so it can still be null
			// here; the empty catch absorbs the resulting exception.
			mUMengShare.unregisterCallBack(mSnsPostListener);
		} catch (Exception e) {
		}
	}

	private ShareApp mUMengShare;
	SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode,
				SocializeEntity entity) {
			try {
				// The listener removes itself on the first completion, whatever its code, which is
				// why each click sets it again before calling doShare.
				mUMengShare.unregisterCallBack(mSnsPostListener);
			} catch (Exception e) {
			}
			String showText = platform.name() + " 分享";
			if (eCode == 200) {
				showText += "成功.";
				Logger.e(showText);
				mRankHelper.shareInfoAddCoin(UserInfoManager.getUid(getActivity()), UserInfoManager.getPassword(getActivity()));
				ToastBuilder.showOKToast(getActivity(), "分享成功!");
			} else {
				String eMsg = "";
				// Example: platform P failing with -101 logs "P 分享失败[-101] 没有授权"; any other
				// non-200 code logs the code followed by an empty message.
				if (eCode == -101) {
					eMsg = "没有授权";
				}
				showText += "失败[" + eCode + "] " + eMsg;
				Logger.e(showText);
			}
		}
	};
}
