/*
 * A serializable entity that holds a list of TopicEntity items and a state string.
 */
package com.zendatra.healthy.healthcircle;

import com.zendatra.healthy.entity.base.Entity;

import java.util.ArrayList;

public class CollectTopicqRQEntity extends Entity{
	private static final long serialVersionUID = 1L;
	
	private ArrayList<TopicEntity> topicList = new ArrayList<TopicEntity>();
	/**
	 * The state is kept as text and starts empty.
	 */
	private String State = "";
	
	public ArrayList<TopicEntity> getTopicList() {
		return topicList;
	}
	public void setTopicList(ArrayList<TopicEntity> topicList) {
		this.topicList = topicList;
	}
	public String getState() {
		return State;
	}
	public void setState(String state) {
		State = state;
	}
	
	
	
}
