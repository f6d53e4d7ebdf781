// Stand-in for the Umeng social share SDK: keeps the share content, shows a plain platform
// list as the share panel and reports each share as failed (no platform is reachable here).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.umeng.socialize.bean.CallbackConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {

	/** Result code of a share that could not reach its platform (200 would be success). */
	private static final int CODE_UNREACHABLE = -104;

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

	public void openShare(Activity activity, boolean forceLogin) {
		final SHARE_MEDIA[] platforms = mConfig.getPlatforms();
		String[] labels = new String[platforms.length];
		for (int i = 0; i < platforms.length; i++) {
			labels[i] = platforms[i].getLabel();
		}
		new AlertDialog.Builder(activity).setTitle("分享到").setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				for (CallbackConfig.ICallbackListener l : new ArrayList<CallbackConfig.ICallbackListener>(mListeners)) {
					if (l instanceof SnsPostListener) {
						report(platforms[which], (SnsPostListener) l);
					}
				}
			}
		}).show();
	}

	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		if (listener != null) {
			report(platform, listener);
		}
	}

	private void report(SHARE_MEDIA platform, SnsPostListener listener) {
		if (Log.LOG) {
			android.util.Log.d("UMSocialService", platform.name() + " unreachable, not shared");
		}
		listener.onStart();
		listener.onComplete(platform, CODE_UNREACHABLE, null);
	}
}
