/*
 * Screen for a single forum topic: it hosts TopicDetailFragment, takes the topic's circle name as
 * its title, and offers sharing from the right title button. The share content is built once from
 * the topic passed in the intent. Each tap registers mSnsPostListener before the share starts. The
 * listener unregisters itself on completion and is unregistered again in onDestroy.
 */
package com.zendatra.healthy.healthcircle;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseFragmentActivity;
import com.zendatra.healthy.entity.SharedEntity;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.umeng.share.ShareApp;
import com.zendatra.healthy.utils.ToastBuilder;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.concurrent.atomic.AtomicBoolean;

public class TopicDetailActivity extends BaseFragmentActivity{
	private ShareApp mUMengShare;
	private TopicEntity topicEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addFragment(new TopicDetailFragment());
		// The launching intent must carry a TopicEntity under "TopicEntity", as the list adapter
		// does. Without it, the next line fails.
		topicEntity = (TopicEntity) getActivity().getIntent().getSerializableExtra("TopicEntity");
		// The shared text is the topic content followed by the topic's forum link built from its
		// id. The same link is also passed on its own.
		mUMengShare = new ShareApp(getActivity(), new SharedEntity(topicEntity.getTopicName(), topicEntity.getTopicContent()+"http://bbs.forum.example/share/topic/1/"+topicEntity.getId()+".jhtml", "http://bbs.forum.example/share/topic/1/"+topicEntity.getId()+".jhtml", -1, null));
		ImageView iv_right_img = getRightImg();
		iv_right_img.setVisibility(View.VISIBLE);
		iv_right_img.setBackgroundResource(R.drawable.title_more);
		iv_right_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mUMengShare.setSnSPostListener(mSnsPostListener);
				mUMengShare.doShareCustom(topicEntity);
			}
		});
		setTitleName(topicEntity.getCircleName());
	}

	AtomicBoolean isSharing = new AtomicBoolean(false);

	SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {
			isSharing.set(true);
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity){

			// Any exception from unregistering is ignored, so unregistering here and again in
			// onDestroy cannot interrupt result handling.
			try {
				mUMengShare.unregisterCallBack(mSnsPostListener);
			} catch (Exception e) {
			}

			// Code 200 means success and shows a toast. Other codes are only logged, and -101 gets
			// an extra authorization message.
			if (eCode == 200) {
				Logger.e(platform.name() + " 分享成功.");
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
	protected void onDestroy() {
		try {
			mUMengShare.unregisterCallBack(mSnsPostListener);
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
