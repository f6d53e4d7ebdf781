/*
 * Data holder for one mood check-in with status, date and note, each an empty string by default.
 * Only status has a setter.
 */
package com.zendatra.healthy.find.entity;

import com.zendatra.healthy.entity.base.Entity;

/**
 * 心情签到: status "0" 开心 "1" 一般 "2" 不好; addtimer yyyy-MM-dd
 */
public class MoodEntity extends Entity {
	private String status = "";
	private String addtimer = "";
	private String moodinfo = "";

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAddtimer() {
		return addtimer;
	}

	public String getMoodinfo() {
		return moodinfo;
	}
}
