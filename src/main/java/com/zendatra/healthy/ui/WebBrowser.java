/*
 * Shows the page passed in the "URL" extra in a WebView with JavaScript enabled. The page's title
 * becomes the screen title, and the progress bar hides at 100. Three back paths first step back
 * through WebView history: the Back key, the title's left image and the top-left layout. When they
 * run out of history, some close the screen and some go through onBackPressed. If the
 * "click_banner" extra is set, a task reports the banner click through MineRankHelper five seconds
 * later, but only for a user who passes hasAuthor.
 */
package com.zendatra.healthy.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.AppManager;
import com.zendatra.healthy.application.BaseApplication;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.minescorecoin.MineRankHelper;

public class WebBrowser extends BaseActivity {
	/**
	 * Filled from the "URL" extra; if null, loadURL loads nothing.
	 */
	public String mURL;
	public String mINFO;
	public WebView mWebView;
	private MineRankHelper mRankHelper;
	/**
	 * Cleared inside the delayed task before reporting, so the report is sent at most once.
	 */
	private boolean click_banner = false;
	public ProgressBar pb_load;

	public String getURL() {
		return mURL;
	}

	public void setURL(String mURL) {
		this.mURL = mURL;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		click_banner = getIntent().getBooleanExtra("click_banner", false);
		mRankHelper = ((BaseApplication) getActivity().getApplication())
				.getRankHelper();

		mURL = getIntent().getStringExtra("URL");
		mINFO = getIntent().getStringExtra("INFO");
		setContentView(R.layout.activity_web_browser);
		mWebView = (WebView) findViewById(R.id.webview);
		pb_load = (ProgressBar) findViewById(R.id.pb_load);

		WebSettings set = mWebView.getSettings();
		set.setJavaScriptEnabled(true);
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Logger.e("title", title);
				setTitleName(title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pb_load.setProgress(newProgress);
				// The bar is only ever hidden here; nothing in this class makes it visible again
				// for later loads.
				if (newProgress == 100) {
					pb_load.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		};
		mWebView.setWebChromeClient(wvcc);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps every link inside this WebView instead of handing it to
				// another app.
				return false;
			}
		});
		loadURL();

		if (click_banner) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (click_banner) {
						click_banner = false;
						// Sends the uid, the stored password and the "bannerorder" extra.
						if (UserInfoManager.hasAuthor(getActivity())) {
							mRankHelper.clickBanner(
									UserInfoManager.getUid(getActivity()),
									UserInfoManager.getPassword(getActivity()),
									getIntent()
											.getStringExtra("bannerorder"));
						}
					}
				}
			}, 5000);

		}
	}

	public void loadURL() {
		// The back listener below is set even when no URL was given.
		if (mURL != null)
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mWebView.loadUrl(mURL);
					Logger.e("loadUrl " + mURL);
				}
			}, 0);

		// With no history left, this calls onBackPressed, which may open the home screen.
		setTitleLeftImageOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
					return;
				} else {
					WebBrowser.this.onBackPressed();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Rebound on every start. With no history it calls finish directly, so the home check in
		// onBackPressed is skipped on this path.
		findViewById(R.id.iv_top_left_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mWebView.canGoBack()) {
							mWebView.goBack();
						} else {
							finish();
						}
					}
				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed only while there is history; otherwise it goes to normal handling,
		// which ends in onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the superclass handling, the home screen is opened if it is not already active.
		if (!AppManager.isHomeActive(getActivity())) {
			AppManager.goHome(getActivity());
		}
	}

}
