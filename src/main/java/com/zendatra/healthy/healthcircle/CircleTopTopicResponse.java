/*
 * A response that carries a page of TopicEntity items and the total page count as a string.
 */
package com.zendatra.healthy.healthcircle;

import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;

public class CircleTopTopicResponse extends ResponseEntity {
	
	String TotalPage = "";
	ArrayList<TopicEntity> postLists = new ArrayList<TopicEntity>();

	public String getTotalPage() {
		return TotalPage;
	}

	public void setTotalPage(String totalPage) {
		TotalPage = totalPage;
	}

	/**
	 * The accessors are named for post details but read and replace the postLists field.
	 */
	public ArrayList<TopicEntity> getPostDetailLists() {
		return postLists;
	}

	public void setPostDetailLists(ArrayList<TopicEntity> postDetailLists) {
		this.postLists = postDetailLists;
	}

}
