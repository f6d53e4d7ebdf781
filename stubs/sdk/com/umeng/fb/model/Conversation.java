// Stand-in for the Umeng feedback SDK: the feedback conversation, kept in SharedPreferences.
// With no server, sync marks pending user replies as sent and receives no developer replies.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

	private static final String KEY = "replies";
	private final SharedPreferences mPrefs;
	private final List<Reply> mReplies = new ArrayList<Reply>();

	public Conversation(Context context) {
		mPrefs = context.getSharedPreferences("umeng_fb", Context.MODE_PRIVATE);
		try {
			JSONArray array = new JSONArray(mPrefs.getString(KEY, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Reply r = new Reply(o.getString("content"), "", o.getString("type"), o.getLong("created_at"));
				r.status = o.getString("status");
				mReplies.add(r);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public List<Reply> getReplyList() {
		return mReplies;
	}

	public void addUserReply(String content) {
		Reply r = new Reply(content, "", "user_reply", System.currentTimeMillis());
		r.status = "sending";
		mReplies.add(r);
	}

	public void sync(SyncListener listener) {
		List<Reply> sent = new ArrayList<Reply>();
		JSONArray array = new JSONArray();
		try {
			for (Reply r : mReplies) {
				if ("sending".equals(r.status)) {
					r.status = "sent";
					sent.add(r);
				}
				array.put(new JSONObject().put("content", r.content).put("type", r.type)
						.put("created_at", r.created_at).put("status", r.status));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPrefs.edit().putString(KEY, array.toString()).commit();
		listener.onSendUserReply(sent);
		listener.onReceiveDevReply(new ArrayList<Reply>());
	}
}
