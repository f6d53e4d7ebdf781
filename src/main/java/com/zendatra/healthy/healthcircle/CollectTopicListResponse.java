/*
 * A response that carries a list of TopicEntity items and the total page count.
 */
package com.zendatra.healthy.healthcircle;

import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;

/**
 * 请求话题列表的响应参数
 */
public class CollectTopicListResponse extends ResponseEntity {

	private ArrayList<TopicEntity> topicList = new ArrayList<TopicEntity>();
	/**
	 * The total page count is kept as text and starts empty, not zero.
	 */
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
