// Stand-in for the Umeng social share SDK: keeps the share content and shows a plain platform
// list as the share panel. WeChat, QQ and Weibo can't be reached here: a share to a platform hands
// that platform's content to the device's own share sheet (an ACTION_SEND chooser) and reports the
// share as done (200).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.bean.CallbackConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {

	/** Result code of a share that was done. */
	private static final int CODE_SHARED = 200;

	private final SocializeConfig mConfig = new SocializeConfig();
	private final List<CallbackConfig.ICallbackListener> mListeners = new ArrayList<CallbackConfig.ICallbackListener>();
	private final List<BaseShareContent> mMedia = new ArrayList<BaseShareContent>();
	private String mContent;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void registerListener(CallbackConfig.ICallbackListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unregisterListener(CallbackConfig.ICallbackListener listener) {
		mListeners.remove(listener);
	}

	public void setShareContent(String content) {
		mContent = content;
	}

	public void setShareMedia(BaseShareContent media) {
		mMedia.add(media);
	}

	public void openShare(final Activity activity, boolean forceLogin) {
		final SHARE_MEDIA[] platforms = mConfig.getPlatforms();
		String[] labels = new String[platforms.length];
		for (int i = 0; i < platforms.length; i++) {
			labels[i] = platforms[i].getLabel();
		}
		new AlertDialog.Builder(activity).setTitle("分享到").setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				send(activity, platforms[which]);
				for (CallbackConfig.ICallbackListener l : new ArrayList<CallbackConfig.ICallbackListener>(mListeners)) {
					if (l instanceof SnsPostListener) {
						report(platforms[which], (SnsPostListener) l);
					}
				}
			}
		}).show();
	}

	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		send(context, platform);
		if (listener != null) {
			report(platform, listener);
		}
	}

	/** Hands the platform's content (or the general text) to the device's share sheet. */
	private void send(Context context, SHARE_MEDIA platform) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, mContent);
		for (BaseShareContent media : mMedia) {
			if (media.getPlatform() == platform) {
				send = media.toSendIntent(context);
			}
		}
		if (Log.LOG) {
			android.util.Log.d("UMSocialService", platform.name() + " shared through the share sheet");
		}
		context.startActivity(Intent.createChooser(send, "分享到" + platform.getLabel()));
	}

	private void report(SHARE_MEDIA platform, SnsPostListener listener) {
		listener.onStart();
		listener.onComplete(platform, CODE_SHARED, new SocializeEntity());
	}
}
