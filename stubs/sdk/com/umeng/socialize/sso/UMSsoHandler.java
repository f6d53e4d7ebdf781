// Stand-in for the Umeng social share SDK: a platform login handler. The platform apps are
// not reachable here, so adding one to the SDK changes nothing.
package com.umeng.socialize.sso;

import android.content.Context;

public class UMSsoHandler {

	public UMSsoHandler(Context context, String appId, String appKey) {
	}

	public void addToSocialSDK() {
	}
}
