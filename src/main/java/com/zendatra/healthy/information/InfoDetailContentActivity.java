/*
 * Shows one information article, passed in the intent as a serialized entity, inside a WebView
 * with back, share and collect buttons. onCreate builds both network requests through initRequests
 * before any button is wired, then loads the article URL. The first page that finishes loading
 * posts the read count, and a reply with state "1" bumps the locally stored read count on a
 * background thread. The share listener is built in the constructor, attached on each share tap,
 * and unregistered both when a share completes and in onDestroy. The action extra decides whether
 * collecting adds or removes a favourite.
 */
package com.zendatra.healthy.information;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.SharedEntity;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.eventbus.event.CollectRefreshEvent;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.information.dao.HealthInfoDao;
import com.zendatra.healthy.information.entity.InfomationEntity;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.minescorecoin.MineRankHelper;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.umeng.share.ShareApp;
import com.zendatra.healthy.utils.ToastBuilder;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯详细内容WEB
 * */
public class InfoDetailContentActivity extends BaseActivity {

	private WebView content_web;
	private InfomationEntity infomationEntity;
	private LinearLayout info_left_back;
	private View top_share;
	private ShareApp mUMengShare;
	/**
	 * Set to true by the share listener's onStart when a share begins.
	 */
	AtomicBoolean isSharing = new AtomicBoolean(false);
	private final AtomicBoolean readNumAdded = new AtomicBoolean(false);
	SocializeListeners.SnsPostListener mSnsPostListener;
	BaseRequest<ResponseEntity> rq_addReadNum;
	private View info_collect;
	BaseRequest<ResponseEntity> rq_collect_info;
	private MineRankHelper mRankHelper;
	/**
	 * Taken from the "action" intent extra with default 1; the value 2 makes collectInfo send Type
	 * "2" and the success toast report a removed favourite, while any other value sends Type "1".
	 */
	int action = 1;
	private TextView tx_top_title;
	ProgressBar pb_load;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		action = getIntent().getIntExtra("action", 1);
		initRequests();
		setContentView(R.layout.activity_info_detail_content);
		mRankHelper = new MineRankHelper(mContext);
		Intent intent = getIntent();
		initRequests();
		infomationEntity = (InfomationEntity) intent.getSerializableExtra("InfomationEntity");
		// With no entity the activity warns and finishes without binding any view, so mUMengShare
		// and the other view fields stay null.
		if(infomationEntity==null){
			ToastBuilder.showWarnToast(getActivity(),"访问失败");
			finish();
		}else{
			
			pb_load = (ProgressBar) findViewById(R.id.pb_load);
			content_web = (WebView) findViewById(R.id.content_web);
			content_web.loadUrl(infomationEntity.getContentUrl());// 加载需要显示的网页
			content_web.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);// 使用当前WebView处理跳转
					return true;// true表示此事件在此处被处理，不需要再广播
				}

				public void onPageFinished(WebView view, String url) {// 页面加载完成
					super.onPageFinished(view, url);
					// This runs for every page that finishes loading, including followed links, so
					// the read count is posted only for the first one.
					if (readNumAdded.compareAndSet(false, true))
						addReadNum();
				}
			});
			content_web.setWebChromeClient(new MyWebChromeClient()); 
			
			// The share link is the content URL with "?d=1" appended, and that same link is also
			// appended to the description text.
			mUMengShare = new ShareApp(getActivity(), new SharedEntity(infomationEntity.getInfoTitle(), infomationEntity.getInfoDesc()+infomationEntity.getContentUrl()+"?d=1", infomationEntity.getContentUrl()+"?d=1", -1, infomationEntity.getImageUrl()));

			info_left_back =(LinearLayout) findViewById(R.id.info_left_back);
			info_left_back.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}});

			top_share = findViewById(R.id.top_share);
			top_share.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The listener is attached again on every tap because its onComplete
					// unregisters it after each share.
					mUMengShare.setSnSPostListener(mSnsPostListener);
					mUMengShare.doShare();
				}});
			info_collect = findViewById(R.id.info_collect);
			info_collect.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// When hasAuthor() is true the collect request is posted; otherwise login() is
					// called and nothing is sent.
					if (hasAuthor())
						collectInfo();
					else
						login();
				}});
			tx_top_title = (TextView) findViewById(R.id.tx_top_title);
			UmengAnalysis.ReadArticle(getActivity());
		}
	} 
	
	/** 
     * 内部类写法 
     */  
	private class MyWebChromeClient extends WebChromeClient {  
		@Override  
		public void onProgressChanged(WebView view, int newProgress) {  
			// Progress runs from 0 to 100 and the bar is hidden only at exactly 100; nothing here
			// makes it visible again for later pages.
			pb_load.setProgress(newProgress);
			if (newProgress == 100) {
				pb_load.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);  
		}  

		@Override  
		public void onReceivedTitle(WebView view, String title) {  
			super.onReceivedTitle(view, title); 
			Logger.e("title",title);
			// The top title follows the loaded page's own title, replaced whenever a new page
			// reports one.
			tx_top_title.setText(title);
		}  
	}  
	
	/**
	 * 分享回调
	 */
	public InfoDetailContentActivity(){
		// Built in the constructor so the listener exists before onCreate; it reads mUMengShare
		// and mRankHelper only when a share finishes, by which time onCreate has set them.
		mSnsPostListener = new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
				isSharing.set(true);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				try{
					// The listener is unregistered first, with any failure ignored, so a finished
					// share does not leave it attached.
					mUMengShare.unregisterCallBack(mSnsPostListener);
				}catch(Exception e){}
				// Only code 200 counts as success and awards coins through shareInfoAddCoin with
				// the saved uid and password; code -101 adds the note "没有授权" to the log, and other
				// codes log only the number.
				if (eCode == 200) {
					Logger.e(platform.name() + " 分享成功.");
					mRankHelper.shareInfoAddCoin(UserInfoManager.getUid(getActivity()), UserInfoManager.getPassword(getActivity()));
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
	}

	/**
	 * 资讯浏览次数
	 * */
	private void initAddReadNumRQ() {
		rq_addReadNum = new BaseRequest<ResponseEntity>(ResponseEntity.class,
				URLs.getAddReadNum());
		// Error and local callbacks are empty, so a failed read-count post changes nothing.
		rq_addReadNum.setOnResponse(new BaseRequest.GsonResponseListener<ResponseEntity>() {

			@Override
			public void onResponseSuccess(final ResponseEntity t) {
				if ("1".equals(t.getState())) {
					/**本地更新阅读数*/
					new Thread(){
						@Override
						public void run() {
							// Stores the entity's read count plus one, parsed from its string, so
							// "41" is saved as 42; the in-memory entity still holds "41".
							HealthInfoDao.getDefaultInstance(getActivity()).addInfoReadNum(infomationEntity.getInfoId(), Integer.parseInt(infomationEntity.getReadNum())+1);
						};
					}.start();
				}
			}

			@Override
			public void onResponseError(String erroMessage) { 
			}

			@Override
			public void onResponseLocal(ResponseEntity t) { 
			}
		});
	}

	/**
	 * 资讯浏览次数
	 * */
	private void addReadNum() {
		// Any request still in flight is cancelled first, so repeated calls leave at most one
		// outstanding.
		rq_addReadNum.cancel();
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("Id", infomationEntity.getInfoId());
			Map<String, String> params = new HashMap<String, String>();
			// The body is a single form field "P" holding JSON such as {"Id": infoId}.
			params.put("P", json.toString());
			rq_addReadNum.post(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化收藏网络请求
	 * */
	private void initCollectRequest() {
		rq_collect_info = new BaseRequest<ResponseEntity>(
				ResponseEntity.class, URLs.getCollecZX());
		rq_collect_info.setOnResponse(new BaseRequest.GsonResponseListener<ResponseEntity>() {

			@Override
			public void onResponseSuccess(ResponseEntity t) {
				// Posted for every server reply before its state is checked, so listeners refresh
				// even after a warning or failure.
				EventBus.getDefault().post(new CollectRefreshEvent("3")); 
				switch (t.getHttpState()) {
				case SUCCESS:
					if(action==2) 
						ToastBuilder.showOKToast(getActivity(), "已取消收藏");
					else
						ToastBuilder.showOKToast(getActivity(), "收藏成功");
					break;
				case WARNING:
					ToastBuilder.showWarnToast(mContext, t.getWarningCode() + " " + t.getWarningMessage());
					break;
				case FAIL:
					ToastBuilder.showWarnToast(mContext, t.getErrorCode() + " " + t.getErrorMessage());
					break;
				case UNKONW:
					ToastBuilder.showWarnToast(mContext, "未知错误!");
					break;
				default:
					ToastBuilder.showWarnToast(mContext, "未知错误!");
					break;
				}
			}

			@Override
			public void onResponseError(String erroMessage) {
				// Network errors show the request's message as a warning toast.
				ToastBuilder.showWarnToast(mContext, erroMessage);
			}

			@Override
			public void onResponseLocal(ResponseEntity t) {
			}
		});
	}

	/**
	 * 收藏资讯
	 * */
	private void collectInfo() {
		// A pending collect request is cancelled before the new one is posted.
		rq_collect_info.cancel();
		JSONObject json = null;
		try {
			json = new JSONObject();
			// The JSON carries Uid from getUid(), the article's InfoId, and a Type chosen from
			// action.
			json.put("Uid", getUid());
			json.put("InfoId", infomationEntity.getInfoId());
			if(action==2)
				json.put("Type", "2");
			else
				json.put("Type", "1");
			Map<String, String> params = new HashMap<String, String>();
			params.put("P", json.toString());
			rq_collect_info.post(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void initRequests() {
		// Creates the base class's requests, then the read-count and collect requests; both must
		// exist before addReadNum or collectInfo run.
		super.initRequests();
		initAddReadNumRQ();
		initCollectRequest();
	}
	@Override
	protected void onDestroy() {
		// When the entity was missing, mUMengShare is null here and the call throws; the empty
		// catch absorbs it so super.onDestroy still runs.
		try {
			mUMengShare.unregisterCallBack(mSnsPostListener);
			rq_collect_info.cancel();
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
