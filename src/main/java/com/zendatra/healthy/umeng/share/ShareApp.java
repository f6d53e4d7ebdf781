/*
 * Prepares content for five social platforms through the Umeng social SDK from one SharedEntity,
 * and offers two ways to share it. doShare opens the SDK's own share board, while doShareCustom
 * shows a custom bottom popup whose entries share straight to one platform or start reporting a
 * forum topic. The constructor picks the image and runs initShare, so all platform content exists
 * before either flow runs. Reporting checks login and nickname, shows a reason popup, then posts
 * the reason through rq_ReportTopic, which doShareCustom must build before sendRQ can use it.
 * mController and snsPostListener are shared by both share flows.
 */
package com.zendatra.healthy.umeng.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.AppConfig;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.entity.SharedEntity;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.healthcircle.TopicEntity;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.personal.EditNickNameActivity;
import com.zendatra.healthy.ui.LoginActivity;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;
import com.umeng.socialize.bean.CallbackConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.HashMap;
import java.util.Map;

public class ShareApp {

	/**
	 * Single SDK service instance that receives the platform content from initShare, the listener
	 * registrations and both kinds of share call.
	 */
	public UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private Activity mActivity;
	/**
	 * Image attached to every platform's content; chosen in the constructor and read only in
	 * initShare.
	 */
	UMImage mImage;

	private SharedEntity mSharedEntity;

	/**
	 * Default text given to the controller in initShare, next to the per-platform media objects
	 * that carry the entity's own text.
	 */
	private String sharedContent = "健康帮帮-南京最好的挂号软件    " + AppConfig.targetURL;

	/**
	 * Optional callback that may stay null; doShare registers it on the controller and postShare
	 * passes it per call, both reading the field at call time.
	 */
	SocializeListeners.SnsPostListener snsPostListener;


	/**
	 * 注销监听回调事件
	 * 
	 * @param mCallbackConfig
	 *            要注销的回调监听
	 */
	public void unregisterCallBack(CallbackConfig.ICallbackListener mCallbackConfig) {

		mController.unregisterListener(mCallbackConfig);
	}

	/**
	 * Image priority is the app icon, then the entity's drawable when image is not -1, then
	 * imageUrl when non-empty; with both a drawable id and a URL set, the URL wins because it is
	 * checked last.
	 */
	public ShareApp(Activity mActivity, SharedEntity mSharedEntity) {
		this.mActivity = mActivity;
		this.mSharedEntity = mSharedEntity;

		mImage = new UMImage(mActivity, R.drawable.icon);
		if(mSharedEntity.image != -1){
			mImage = new UMImage(mActivity, mSharedEntity.image);
		}
		if(!StringUtils.isEmpty(mSharedEntity.imageUrl)){
			mImage = new UMImage(mActivity, mSharedEntity.imageUrl);

			
		}

		// Must run after mImage is settled, since every platform content object built in initShare
		// captures mImage.
		initShare();
	}

	

	/**
	 * 配置分享平台参数</br>
	 */
	private void configPlatforms() {
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(mActivity,
				"YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
		// Each handler has to be added to the SDK before the share board or postShare can route to
		// its platform.
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(mActivity,
				"YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
		// Marks this second WeChat handler as the moments target before it is registered.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// 添加QQ、QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mActivity,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		// QZone and QQ get separate handlers built from the same id and key.
		qZoneSsoHandler.addToSocialSDK();
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mActivity,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
	}

	/**
	 * Opens the SDK share board limited to these five platforms in this order; the listener is
	 * registered again on every call, and unregisterCallBack is the way to remove it.
	 */
	public void doShare() {
		// Analytics event is recorded before the board opens.
		UmengAnalysis.MoreShare(mActivity);
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA);
		if (snsPostListener != null) {
			mController.registerListener(snsPostListener);
		}
		mController.openShare(mActivity, false);
	}

	/**
	 * Builds one content object per platform from mSharedEntity; QQ, QZone, WeChat and moments get
	 * text, title, target URL and image, while Sina gets no title or target URL, so the URL is
	 * appended to its text, e.g. content "abc" and url "u" become "abc u".
	 */
	private void initShare() {
		configPlatforms();
		// Static flag, so it switches logging on for every user of this logger in the process, not
		// just this instance.
		Log.LOG = true;
		mController.setShareContent(sharedContent);

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(mSharedEntity.sharedContent);
		qqShareContent.setTitle(mSharedEntity.sharedTitle);
		qqShareContent.setShareImage(mImage);
		qqShareContent.setTargetUrl(mSharedEntity.sharedUrl);
		mController.setShareMedia(qqShareContent);
		
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(mSharedEntity.sharedContent);
		qzone.setTargetUrl(mSharedEntity.sharedUrl);
		qzone.setTitle(mSharedEntity.sharedTitle);
		qzone.setShareImage(mImage);
		mController.setShareMedia(qzone);

		SinaShareContent sinaShareContent = new SinaShareContent();
		sinaShareContent.setShareImage(mImage);
		sinaShareContent.setShareContent(mSharedEntity.sharedContent+" "+mSharedEntity.sharedUrl);
		mController.setShareMedia(sinaShareContent);

		// 设置微信分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(mSharedEntity.sharedContent);
		weixinContent.setTitle(mSharedEntity.sharedTitle);
		weixinContent.setTargetUrl(mSharedEntity.sharedUrl);
		weixinContent.setShareImage(mImage);
		mController.setShareMedia(weixinContent);

		// 设置微信朋友圈分享内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(mSharedEntity.sharedContent);
		// 设置朋友圈title
		circleMedia.setTitle(mSharedEntity.sharedContent);
		circleMedia.setShareImage(mImage);
		circleMedia.setTargetUrl(mSharedEntity.sharedUrl);
		mController.setShareMedia(circleMedia);

	}

	/**
	 * Rebuilds the report request first because sendRQ, reached later through the report entry,
	 * posts through rq_ReportTopic and needs it non-null.
	 */
	public void doShareCustom(final TopicEntity topicEntity) {
		initReportTopicRQ();
		
		View parent = mActivity.getLayoutInflater().inflate(
				R.layout.popup_lay_umengshareapp, null);
		// Created non-focusable; focus, outside touch and the background are set below before it
		// is shown.
		PopupWindow mPopupWindow = new PopupWindow(parent, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, false);
		float radius = DensityUtil.radius;
		setOnClickListner(parent, mPopupWindow,topicEntity);
		mPopupWindow.setContentView(parent);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		ColorDrawable dw = new ColorDrawable();
		// ARGB value with a low alpha, giving a translucent black that dims the screen behind the
		// popup.
		dw.setColor(Color.parseColor("#44000000"));
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);// 设置PopupWindow可获得焦点
		// Applies the flags changed after construction before the popup is shown.
		mPopupWindow.update();// 要对popupWindow进行重新构建
		mPopupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * One shared listener dispatches on view id, and every click dismisses the popup first; the
	 * cancel view has no case, so it falls to default and the dismissal is all it does.
	 */
	private void setOnClickListner(View parent,final PopupWindow popupWindow,final TopicEntity topicEntity) {
		
		View lay_share_wechat = parent.findViewById(R.id.lay_share_wechat);
		View lay_share_wxcircle = parent.findViewById(R.id.lay_share_wxcircle);
		View lay_share_qzone = parent.findViewById(R.id.lay_share_qzone);
		View lay_share_qq = parent.findViewById(R.id.lay_share_qq);
		View lay_share_sina = parent.findViewById(R.id.lay_share_sina);
		View lay_report_topic = parent.findViewById(R.id.lay_report_topic);
		View cancle_pop = parent.findViewById(R.id.cancle_pop);
		
		// Cancel background is a state list of two fills, gray border colour and a darker gray,
		// each rounded with the same radius on all four corner arguments.
		cancle_pop.setBackgroundDrawable(DrawableFactory
				.makeStateListDrawable(DrawableFactory
						.makeNoStrokeGradientDrawable(
								mActivity.getResources().getColor(
										R.color.public_gray_border),
								DensityUtil.radius,
								DensityUtil.radius,
								DensityUtil.radius,
								DensityUtil.radius), DrawableFactory
								.makeNoStrokeGradientDrawable(
										mActivity.getResources().getColor(
												R.color.c_999999),
										DensityUtil.radius,
										DensityUtil.radius,
										DensityUtil.radius,
										DensityUtil.radius)));

		
		View.OnClickListener onClick = new View.OnClickListener() {

			public void onClick(View v) {
				popupWindow.dismiss();
				switch (v.getId()) {
				case R.id.lay_share_wechat:
					// Shares straight to the named platform without the SDK board, using the
					// content set in initShare.
					postShare(SHARE_MEDIA.WEIXIN, mActivity);
					break;
				case R.id.lay_share_wxcircle:
					postShare(SHARE_MEDIA.WEIXIN_CIRCLE, mActivity);
					break;
				case R.id.lay_share_qzone:
					postShare(SHARE_MEDIA.QZONE, mActivity);
					break;
				case R.id.lay_share_qq:
					postShare(SHARE_MEDIA.QQ, mActivity);
					break;
				case R.id.lay_share_sina:
					postShare(SHARE_MEDIA.SINA, mActivity);
					break;
				case R.id.lay_report_topic:
					// Not logged in leads to the login screen plus an analytics event; logged in
					// but with an empty nickname, an empty forum uid or uid "0" gives a warning
					// and opens the nickname editor; otherwise the reason popup opens.
					UserInfoEntityNew entityNew = UserInfoManager.getInstance()
							.getCurrentUser(mActivity);
					if (entityNew.hasAuthor()) {
						// A forum uid of "0" counts as missing, since sendRQ sends this uid as the
						// reporter.
						if(TextUtils.isEmpty(entityNew.getNickName()) || TextUtils.isEmpty(entityNew.getBBSUid()) || "0".equals(entityNew.getBBSUid())){
							ToastBuilder.showWarnToast(mActivity, "您需要填写昵称后才能举报");
							Intent intent = new Intent(mActivity, EditNickNameActivity.class);
							mActivity.startActivity(intent);
						}else{
							showAction(topicEntity,entityNew);
						}
					} else {
						Intent intent = new Intent(mActivity,
								LoginActivity.class);
						UmengAnalysis.LoginEnter(mActivity);
						mActivity.startActivity(intent);
					}
					break;
				default:
					break;
				}
			}
		};

		lay_share_wechat.setOnClickListener(onClick);
		lay_share_wxcircle.setOnClickListener(onClick);
		lay_share_qzone.setOnClickListener(onClick);
		lay_share_qq.setOnClickListener(onClick);
		lay_share_sina.setOnClickListener(onClick);
		lay_report_topic.setOnClickListener(onClick);
		cancle_pop.setOnClickListener(onClick);
	}
	
	/**
	 * Assigned in initReportTopicRQ on each doShareCustom call and used by sendRQ; null until
	 * doShareCustom has run once.
	 */
	BaseRequest<ResponseEntity> rq_ReportTopic;


	/**
	 * Shows a progress dialog and posts the report form; only the response callbacks set in
	 * initReportTopicRQ hide the dialog, and postid is always sent as an empty string.
	 */
	private void sendRQ(TopicEntity topicEntity,UserInfoEntityNew entityNew,String reason) {
		DialogUtils.showProgressDialog(mActivity, false, "请求中...");
		Map<String, String> params = new HashMap<String, String>(); 
		params.put("bbsuid", entityNew.getBBSUid());
		params.put("topicid", topicEntity.getId());
		params.put("forumid", topicEntity.getForumid());
		params.put("postid", "");
		params.put("reason", reason);
		rq_ReportTopic.post(params);
	}

	/**
	 * Each callback calls super first and then hides the dialog; only state "1" adds the thank-you
	 * toast, so any other state just closes the dialog beyond what the base listener does.
	 */
	private void initReportTopicRQ() {
		rq_ReportTopic = new BaseRequest<ResponseEntity>(ResponseEntity.class,URLs.getBBS_HOST()+"api/report.jspx");
		rq_ReportTopic.setOnResponse(new SimpleResponseListener<ResponseEntity>(mActivity) {
			@Override
			public void onResponseError(String message) {
				super.onResponseError(message);
				DialogUtils.hideProgressDialog(mActivity);
			}

			@Override
			public void onResponseSuccess(ResponseEntity t) {
				super.onResponseSuccess(t);
				DialogUtils.hideProgressDialog(mActivity);
				if ("1".equals(t.getState())) {
					ToastBuilder.showOKToast(mActivity, "谢谢支持，帮帮会尽快处理您的举报哦");
				}
			}
		});
	}

	/**
	 * Reason popup with four options and a cancel entry, set up like the share popup; corner radii
	 * are passed as (r, r, 0, 0) for the first reason, (0, 0, r, r) for the fourth, zeros for the
	 * middle two, and r on every corner for cancel.
	 */
	private void showAction(final TopicEntity topicEntity,final UserInfoEntityNew entityNew) {
		View parent;
		float radius = DensityUtil.radius;
		parent = mActivity.getLayoutInflater().inflate(
				R.layout.pop_report_reason, null);
		final TextView reason_1 = (TextView) parent.findViewById(R.id.reason_1);
		final TextView reason_2 = (TextView) parent.findViewById(R.id.reason_2);
		final TextView reason_3 = (TextView) parent.findViewById(R.id.reason_3);
		final TextView reason_4 = (TextView) parent.findViewById(R.id.reason_4);
		TextView reason_cancle = (TextView) parent
				.findViewById(R.id.reason_cancle);
		final PopupWindow mPopupWindow = new PopupWindow(parent,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		float mRadius = DensityUtil.radius;

		Drawable selector1 = DrawableFactory
				.makeStateListDrawable(
						DrawableFactory.makeNoStrokeGradientDrawable(
								mActivity.getResources().getColor(
										R.color.white), radius,
								radius, 0, 0),
						DrawableFactory.makeNoStrokeGradientDrawable(
								mActivity.getResources().getColor(
										R.color.public_gray_border),
								radius, radius, 0, 0));

		Drawable selector2 = DrawableFactory
				.makeStateListDrawable(
						DrawableFactory.makeNoStrokeGradientDrawable(
								mActivity.getResources().getColor(
										R.color.white), 0, 0, 0, 0),
						DrawableFactory.makeNoStrokeGradientDrawable(
								mActivity.getResources().getColor(
										R.color.public_gray_border), 0, 0, 0,
								0));

		Drawable selector3 = DrawableFactory
				.makeStateListDrawable(
						DrawableFactory.makeNoStrokeGradientDrawable(
								mActivity.getResources().getColor(
										R.color.white), 0, 0, 0, 0),
						DrawableFactory.makeNoStrokeGradientDrawable(
								mActivity.getResources().getColor(
										R.color.public_gray_border), 0, 0, 0,
								0));

		Drawable selector4 = DrawableFactory
				.makeStateListDrawable(
						DrawableFactory.makeNoStrokeGradientDrawable(
								mActivity.getResources().getColor(
										R.color.white), 0, 0, radius,
								radius),
						DrawableFactory.makeNoStrokeGradientDrawable(
								mActivity.getResources().getColor(
										R.color.public_gray_border), 0, 0,
								radius, radius));

		Drawable selector5 = DrawableFactory
				.makeStateListDrawable(
						DrawableFactory.makeNoStrokeGradientDrawable(
								mActivity.getResources().getColor(
										R.color.white), mRadius,
								mRadius, mRadius, mRadius),
						DrawableFactory.makeNoStrokeGradientDrawable(
								mActivity.getResources().getColor(
										R.color.public_gray_border),
								mRadius, mRadius, mRadius,
								mRadius));
		reason_1.setBackgroundDrawable(selector1);
		reason_2.setBackgroundDrawable(selector2);
		reason_3.setBackgroundDrawable(selector3);
		reason_4.setBackgroundDrawable(selector4);
		reason_cancle.setBackgroundDrawable(selector5);
		reason_1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mPopupWindow.dismiss();
				
				// The displayed text of the tapped view is the reason sent, so editing the layout
				// text changes what the server receives.
				String reason = reason_1.getText().toString();
				sendRQ(topicEntity, entityNew, reason);
			}
		});

		reason_2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mPopupWindow.dismiss();
				
				String reason = reason_2.getText().toString();
				sendRQ(topicEntity, entityNew, reason);
			}
		});

		reason_3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mPopupWindow.dismiss();
				
				String reason = reason_3.getText().toString();
				sendRQ(topicEntity, entityNew, reason);
			}
		});

		reason_4.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mPopupWindow.dismiss();
				
				String reason = reason_4.getText().toString();
				sendRQ(topicEntity, entityNew, reason);
			}
		});

		reason_cancle.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Cancel only dismisses; no request is sent.
				mPopupWindow.dismiss();
				
			}
		});
		// Same window setup as doShareCustom: translucent backdrop, outside touch, focus, then
		// update before showing at the bottom.
		mPopupWindow.setContentView(parent);
		ColorDrawable dw = new ColorDrawable();
		dw.setColor(Color.parseColor("#44000000"));
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);// 设置PopupWindow可获得焦点
		mPopupWindow.update();// 要对popupWindow进行重新构建
		mPopupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Must be called before doShare or a popup platform click for the listener to take effect,
	 * since both read the field at that moment.
	 */
	public void setSnSPostListener(SocializeListeners.SnsPostListener snsPostListener) {
		this.snsPostListener = snsPostListener;

	}

	/**
	 * Callers pass mActivity as the context, and the listener passed on may be null.
	 */
	private void postShare(SHARE_MEDIA share_media, Context mContext) {

		mController.postShare(mContext, share_media, 
				 snsPostListener);
		
	}
}
