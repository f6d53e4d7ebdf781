/*
 * Gson-mapped extra payload of a push message. The field names are the JSON keys themselves: URL,
 * ACTION, ACTION_INFO, LONGTEXTID and DATE. Every field starts as an empty string, which Gson
 * keeps for keys absent from the JSON. toString renders the object back to JSON with Gson.
 */
package com.zendatra.healthy.messagecenter;

import com.google.gson.Gson;

/**
 * 推送消息的 Extra 部分数据结构
 */
public class MessageExtra {
	private String URL = "";
	private String ACTION = "";
	private String ACTION_INFO = "";
	private String LONGTEXTID = "";
	private String DATE = "";

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

	public String getACTION() {
		return ACTION;
	}

	public void setACTION(String aCTION) {
		ACTION = aCTION;
	}

	public String getACTION_INFO() {
		return ACTION_INFO;
	}

	public void setACTION_INFO(String aCTION_INFO) {
		ACTION_INFO = aCTION_INFO;
	}

	public String getLONGTEXTID() {
		return LONGTEXTID;
	}

	public void setLONGTEXTID(String lONGTEXTID) {
		LONGTEXTID = lONGTEXTID;
	}

	public String getDATE() {
		return DATE;
	}

	public void setDATE(String dATE) {
		DATE = dATE;
	}

	@Override
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
