/*
 * Holds one push notification read from a JPush extras Bundle: its id, title, alert text and extra
 * JSON string. It also has a read flag that the app sets. The class is Serializable so messages
 * can be stored. getMessageExtra parses the extra JSON again with Gson on every call.
 */
package com.zendatra.healthy.messagecenter;

import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 推送消息
 */
public class Message implements Serializable {
	private static final long serialVersionUID = 1L;
	boolean hasRead = false;
	int id = -1;
	String title = "";
	String content = "";
	String extra_json = "";

	public Message(Bundle bundle) {
		// Missing keys fall back to -1 for the id and to empty strings for the text fields, so the
		// fields are never null here.
		id = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID, -1);
		title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "");
		content = bundle.getString(JPushInterface.EXTRA_ALERT, "");
		extra_json = bundle.getString(JPushInterface.EXTRA_EXTRA, "");
	}

	public int getMessageID() {
		return id;
	}

	public String getNotificationTitle() {
		return title;
	}

	public String getNotificationContent() {
		return content;
	}

	public void setExtraJSON(String json) {
		extra_json = json;
	}

	public String getExtraJSON() {
		return extra_json;
	}

	@Override
	public String toString() {
		String temp = "";
		// Each line concatenates an accessor result, so a null field shows as "null".
		try {
			temp += "getMessageID " + getMessageID() + "\n";
			temp += "getNotificationTitle " + getNotificationTitle() + "\n";
			temp += "getNotificationContent " + getNotificationContent() + "\n";
			temp += "getExtraJSON " + getExtraJSON() + "\n";
		} catch (Exception e) {

		}
		return temp;
	}

	public boolean hasRead() {
		return hasRead;
	}

	public void setHasRead(boolean value) {
		this.hasRead = value;
	}

	/**
	 * Returns null when parsing throws. Callers such as MessageAction and the message list check
	 * for null before using the result.
	 */
	public MessageExtra getMessageExtra() {
		try {
			Gson mGson = new Gson();
			return mGson.fromJson(getExtraJSON(), MessageExtra.class);
		} catch (Exception e) {

		}
		return null;
	}
}
