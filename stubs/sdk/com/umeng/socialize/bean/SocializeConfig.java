// Stand-in for the Umeng social share SDK: which platforms the share panel offers.
package com.umeng.socialize.bean;

public class SocializeConfig {

	private SHARE_MEDIA[] platforms = SHARE_MEDIA.values();

	public void setPlatforms(SHARE_MEDIA... platforms) {
		this.platforms = platforms;
	}

	public SHARE_MEDIA[] getPlatforms() {
		return platforms;
	}
}
