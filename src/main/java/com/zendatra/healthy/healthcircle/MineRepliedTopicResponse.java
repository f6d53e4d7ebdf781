/*
 * Holds one page of topics the user has replied to, with the total page count as text. Both fields
 * start non-null, as an empty list and an empty string.
 */
package com.zendatra.healthy.healthcircle;

import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;

//我回复过的话题
public class MineRepliedTopicResponse extends ResponseEntity {
	
	private String TotalPage="";
	private ArrayList<TopicEntity> replyList=new ArrayList<TopicEntity>();
	
	public String getTotalPage() {
		return TotalPage;
	}
	public void setTotalPage(String totalPage) {
		TotalPage = totalPage;
	}
	public ArrayList<TopicEntity> getReplyList() {
		return replyList;
	}
	public void setReplyList(ArrayList<TopicEntity> replyList) {
		this.replyList = replyList;
	}
	
	
}
