/*
 * Carries a list of topics as a response entity. The list starts empty, so the getter returns null
 * only if null was passed to the setter.
 */
package com.zendatra.healthy.healthcircle;

import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;

public class NewTopicResponse extends ResponseEntity {

	private static final long serialVersionUID = 1L;
	
	ArrayList<TopicEntity> topicList = new ArrayList<TopicEntity>();

	public ArrayList<TopicEntity> getTopicList() {
		return topicList;
	}

	public void setTopicList(ArrayList<TopicEntity> topicList) {
		this.topicList = topicList;
	}	
	
}
