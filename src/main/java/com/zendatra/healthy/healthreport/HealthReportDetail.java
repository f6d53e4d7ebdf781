/*
 * Shows the images of one examination report in a WebView. onCreate reads the patient_id extra,
 * sets up the WebView, builds the request proxy and then sends the request, in that order because
 * the send uses both the proxy and the WebView. A network or cached response lists relative image
 * paths. Each path is prefixed with the report base URL, turned into an HTML page by HtmlHelper
 * and loaded into the WebView.
 */
package com.zendatra.healthy.healthreport;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.response.ReportDetailResponse;
import com.zendatra.healthy.http.RequestProxy;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.utils.HtmlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 检查单报告详情
 */
public class HealthReportDetail extends BaseActivity {

	WebView mWebView;
	RequestProxy<ReportDetailResponse> rq_detail;

	String patient_id = "";
	ArrayList<String> record;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getStringExtra returns null when the extra is absent, and the cache key and request name
		// then end in the text null.
		patient_id = getIntent().getStringExtra("patient_id");
		record = new ArrayList<String>();

		setContentView(R.layout.activity_health_report_detail);
		setTitleName("报告详情");
		initViews();
		initRequest();
		requestHealthRequest(patient_id);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initViews() {
		mWebView = (WebView) findViewById(R.id.webview);
		// Every link tapped inside the page opens in this same WebView, and returning true tells
		// the WebView the load was handled here.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
				return true;
			}
		});
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);

		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		findViewById(R.id.back_home_lay).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_right_text)).setText("刷新");
		((TextView) findViewById(R.id.tv_right_text)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing false clears only the in-memory cache, and reload redraws the current
				// page without sending a new request through rq_detail.
				mWebView.clearCache(false);
				mWebView.reload();
			}
		});

	}

	DisplayImageOptions commonOptions;

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initRequest() {
		// The cache key and request name both end in patient_id, so each report is stored and
		// tracked on its own.
		rq_detail = new RequestProxy<ReportDetailResponse>(this, ReportDetailResponse.class,
				URLs.getViewReport(), "health_report_detail_cache_" + getUid() + "_"
						+ patient_id, "get_health_report_detail_request_"
						+ getUserID() + "_" + patient_id);

		rq_detail
				.setResponseListener(new SimpleResponseListener<ReportDetailResponse>(
						rq_detail) {
					// Network and cached responses take the same path: close the progress dialog,
					// then render the page. An error only closes the dialog and leaves the WebView
					// as it was.
					@Override
					public void onResponseSuccess(
							ReportDetailResponse response) {
						super.onResponseSuccess(response);
						hideProgressDialog();
						onResponse(response);

					}

					@Override
					public void onResponseError(String errorMessage) {
						super.onResponseError(errorMessage);
						hideProgressDialog();
					}

					@Override
					public void onResponseLocal(ReportDetailResponse response) {
						super.onResponseLocal(response);
						hideProgressDialog();
						onResponse(response);
					}

					// For example, a path a.jpg becomes the report base URL followed by a.jpg. The
					// full list goes to HtmlHelper, and the page is loaded with a null base URL as
					// UTF-8 HTML.
					private void onResponse(ReportDetailResponse response) {
						// 拼接完整图片地址并生成展示页面
						ArrayList<String> urls = new ArrayList<String>();
						for (String m : response.getUrl()) {
							m=URLs.getHealthReportURL()+ m;
							urls.add(m);
						}
						
						String html=HtmlHelper.makeImageHTMLText(urls);
						Logger.e(html);
						mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
					}
				});
		// 86400 seconds a day times 7 gives 604800 seconds, one week.
		rq_detail.setDiffSeconds(86400 * 7l);
	}

	private void requestHealthRequest(String id) {
		showProgressDialog(false, "获取中...");
		// 告知请求使用的参数
		rq_detail.setCacheKey("health_report_detail_cache_" + getUid() + "_"
				+ patient_id);
		rq_detail.setRequest_Name("get_health_report_detail_request_"
				+ getUid() + "_" + patient_id);
		if (rq_detail != null) {
			// Any earlier request on this proxy is cancelled before the new one is sent.
			rq_detail.cancel();
		} else {
			initRequest();
		}

		// The report is chosen by id. uid and password come from the base activity, and Token is
		// sent empty.
		Map<String, String> params = new HashMap<String, String>();
		params.put("Token", "");
		params.put("id", id);
		params.put("uid", getUid());
		params.put("password", getPassword());

		rq_detail.sendRequestByProxy(params);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class URL {
		public String URL;
		public int retry_time = 3;
	}
}
