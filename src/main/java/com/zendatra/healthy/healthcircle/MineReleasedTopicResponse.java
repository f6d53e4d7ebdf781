/*
 * Holds one page of topics the user has posted and the total page count; ReleasedTopicFragment
 * reads both.
 */
package com.zendatra.healthy.healthcircle;

import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;

/**
 * 我发布过的话题列表
 *
 */

public class MineReleasedTopicResponse extends ResponseEntity {
	
	private ArrayList<TopicEntity> topicList= new ArrayList<TopicEntity>();
	/**
	 * Kept as text; ReleasedTopicFragment reads an empty value as zero pages.
	 */
	private String TotalPage="";
	
	public ArrayList<TopicEntity> getTopicList() {
		return topicList;
	}

	public void setTopicList(ArrayList<TopicEntity> topicList) {
		this.topicList = topicList;
	}

	public String getTotalPage() {
		return TotalPage;
	}

	public void setTotalPage(String totalPage) {
		TotalPage = totalPage;
	}

	
	
}
