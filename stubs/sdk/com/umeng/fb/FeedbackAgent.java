// Stand-in for the Umeng feedback SDK: gives the locally stored conversation and keeps the
// user's contact info in memory (there is no feedback server to upload it to).
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {

	private static UserInfo sUserInfo;
	private final Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context.getApplicationContext();
	}

	public Conversation getDefaultConversation() {
		return new Conversation(mContext);
	}

	public UserInfo getUserInfo() {
		return sUserInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		sUserInfo = userInfo;
	}

	/** Nothing to upload to: the info set above is all there is. */
	public void updateUserInfo() {
	}
}
