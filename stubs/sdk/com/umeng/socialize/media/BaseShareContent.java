// Stand-in for the Umeng social share SDK: the content shared to one platform, handed to the
// device's share sheet as an ACTION_SEND intent (text with its link, title, image where given).
package com.umeng.socialize.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {

	private final SHARE_MEDIA platform;
	String content;
	String title;
	String targetUrl;
	UMImage image;

	protected BaseShareContent(SHARE_MEDIA platform) {
		this.platform = platform;
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}

	public SHARE_MEDIA getPlatform() {
		return platform;
	}

	/** The ACTION_SEND intent that carries this content to the device's share sheet. */
	public Intent toSendIntent(Context context) {
		String text = content == null ? "" : content;
		if (targetUrl != null && !text.contains(targetUrl)) {
			text = text + " " + targetUrl;
		}
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		if (title != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		if (image != null) {
			send.setType("image/*").putExtra(Intent.EXTRA_STREAM, image.url != null ? Uri.parse(image.url)
					: Uri.parse("android.resource://" + context.getPackageName() + "/" + image.resId));
		}
		return send;
	}
}
