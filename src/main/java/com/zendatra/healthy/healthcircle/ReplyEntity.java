/*
 * Holds one reply as strings that start empty. Accessor names differ from the field names:
 * getUserName reads username, getReplyContent reads content and getReplyTime reads timer. createid
 * and creatername have getters only.
 */
package com.zendatra.healthy.healthcircle;

import com.zendatra.healthy.entity.base.Entity;

/**
 * 帖子楼层
 */
public class ReplyEntity extends Entity {
	private String username = "";
	private String content = "";
	private String timer = "";
	private String createid = "";
	private String creatername = "";
	private String userimg = "";

	public String getUserName() {
		return username;
	}

	public void setUserName(String username) {
		this.username = username;
	}

	public String getReplyContent() {
		return content;
	}

	public void setReplyContent(String content) {
		this.content = content;
	}

	public String getReplyTime() {
		return timer;
	}

	public void setReplyTime(String timer) {
		this.timer = timer;
	}

	public String getCreateid() {
		return createid;
	}

	public String getCreatername() {
		return creatername;
	}

	public String getUserimg() {
		return userimg;
	}

	public void setUserimg(String userimg) {
		this.userimg = userimg;
	}
}
