/*
 * Hosts a local invite-code page. After the page loads, the user's ID is pushed into it through
 * setminecode, and the top-right "提交" control runs the page's getinvitevalue function. Script
 * calls getInviteValue on the object registered as "invitecode", which switches to the UI thread
 * and checks that the value is an integer. If it is, the code is posted with the user's ID and
 * password to the update-invite endpoint, and a toast appears when the state is "1".
 */
package com.zendatra.healthy.web;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendatra.healthy.R;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.ui.WebBrowser;
import com.zendatra.healthy.utils.ToastBuilder;

import java.util.HashMap;
import java.util.Map;

public class InviteActivity extends WebBrowser {

	/**
	 * 更新邀请码 Request
	 */
	BaseRequest<ResponseEntity> rq_update_invite;

	/**
	 * onStart runs each time the activity becomes visible again; this flag keeps the asset page
	 * from being reloaded, so text typed into it survives.
	 */
	private boolean pageLoaded = false;

	@JavascriptInterface
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    mWebView.getSettings().setJavaScriptEnabled(true);
	    mWebView.addJavascriptInterface(this, "invitecode");

	    mWebView.setWebViewClient(new WebViewClient() {
	    	@Override
	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    		return false;
	    	}

	    	@Override
	    	public void onPageFinished(WebView view, String url) {
	    		super.onPageFinished(view, url);
	    		// Runs after every finished load, so the ID is pushed again whenever the page
	    		// reloads.
	    		view.loadUrl("javascript:setminecode('" + getUid() + "')");
	    	}
	    });
	    
	    initRequests();
    }
	
	/**
	 * Calls the base setup first, then creates the invite request. Its listener hides the progress
	 * dialog on both success and error, and only state "1" produces a toast.
	 */
	@Override
	public void initRequests() {
	    super.initRequests();
	    rq_update_invite = new BaseRequest<ResponseEntity>(ResponseEntity.class, URLs.getUpdateinvite());
	    rq_update_invite.setOnResponse(new SimpleResponseListener<ResponseEntity>(getActivity()) {
		    
		    @Override
		    public void onResponseSuccess(ResponseEntity response) {
			    super.onResponseSuccess(response);
			    hideProgressDialog();
			    if ("1".equals(response.getState())) {
			    	ToastBuilder.showOKToast(getActivity(), "提交成功");
			    }
		    }
		    
		    @Override
		    public void onResponseError(String errorMessage) {
			    super.onResponseError(errorMessage);
			    hideProgressDialog();
		    }
	    });
	}
	
	private void updateInvite(String inviteCode) {
		showProgressDialog(false, "请稍等...");
		// Creates the request if missing, otherwise cancels any post still in flight so only the
		// latest code is sent.
		if (rq_update_invite == null) initRequests();
		else rq_update_invite.cancel();
		Map<String, String> params = new HashMap<String, String>();
		params.put("Uid", getUid());
		params.put("Password", getPassword());
		params.put("InviteCode", inviteCode);
		rq_update_invite.post(params);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (!pageLoaded) {
			setURL("file:///android_asset/invitecode.html");
		    loadURL();
		    pageLoaded = true;
		}
		getTopRightTextView().setText("提交");
		getTopRightTextView().setTextColor(getResources().getColor(R.color.public_main_color));
		getHomeLay().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 从web页面获取值
				mWebView.loadUrl("javascript:getinvitevalue()");
			}
		});
		getHomeLay().setVisibility(View.VISIBLE);
	}
	
	@JavascriptInterface
	public void getInviteValue(final String value) {
		// called on the WebView's JS thread; the check shows dialogs and toasts
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				validate(value);
			}
		});
	}
	
	/**
	 * 校验邀请码
	 *
	 * @param value
	 */
	private void validate(String value) {
		try {
			// Only whole numbers in int range pass, and the parsed form is sent: "0123" goes out
			// as "123" and "-5" as "-5". Input such as "", null, "12a" or "3000000000" throws and
			// gives the warning toast.
			int code = Integer.parseInt(value);
			updateInvite(String.valueOf(code));
		} catch (NumberFormatException e) {
			ToastBuilder.showWarnToast(getActivity(), "您填写的邀请码有误!");
		}
	}
	
	@Override
	@JavascriptInterface
	public String toString() {
	    return "invitecode";
	}
}
