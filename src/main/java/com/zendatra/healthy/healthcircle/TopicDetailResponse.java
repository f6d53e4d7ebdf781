/*
 * Server reply for one page of a topic's posts: the total page count as a string, empty by
 * default, and the ReplyEntity list, which starts empty rather than null.
 */
package com.zendatra.healthy.healthcircle;

import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;

public class TopicDetailResponse extends ResponseEntity {
	String TotalPage = "";
	ArrayList<ReplyEntity> postLists = new ArrayList<ReplyEntity>();

	public String getTotalPage() {
		return TotalPage;
	}

	public void setTotalPage(String totalPage) {
		TotalPage = totalPage;
	}

	public ArrayList<ReplyEntity> getPostLists() {
		return postLists;
	}

	public void setPostLists(ArrayList<ReplyEntity> postLists) {
		this.postLists = postLists;
	}
}
