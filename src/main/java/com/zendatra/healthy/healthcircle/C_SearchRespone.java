/*
 * Response body for topic search: an ArrayList of TopicEntity results plus the total page count as
 * a string, both empty until set.
 */
package com.zendatra.healthy.healthcircle;

import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;

public class C_SearchRespone extends ResponseEntity{
	private ArrayList<TopicEntity> topicList = new ArrayList<TopicEntity>();
	private String TotalPage = "";
	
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
