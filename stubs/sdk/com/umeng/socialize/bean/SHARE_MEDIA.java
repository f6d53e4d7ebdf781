// Stand-in for the Umeng social share SDK: the share platforms, with their panel labels.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈"), QZONE("QQ空间"), QQ("QQ"), SINA("新浪微博");

	private final String label;

	SHARE_MEDIA(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
