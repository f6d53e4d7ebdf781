/*
 * Keeps the title and content of a topic being written, as two strings that start empty and can be
 * set and read freely.
 */
package com.zendatra.healthy.healthcircle;

import com.zendatra.healthy.entity.base.Entity;

/**
 * 发帖草稿
 */
public class TopicDraftEntity extends Entity {
	private String title = "";
	private String content = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
