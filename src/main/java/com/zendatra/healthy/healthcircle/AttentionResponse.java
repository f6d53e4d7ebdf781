/*
 * Response body for the follow list: AttentionEntity items plus the total page count as a string.
 * Both start as an empty list and empty string until set.
 */
package com.zendatra.healthy.healthcircle;

import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;
import java.util.List;

public class AttentionResponse extends ResponseEntity {
	private List<AttentionEntity> ConcernerLists = new ArrayList<AttentionEntity>();
	private String TotalPage = "";

	public List<AttentionEntity> getConcernerLists() {
		return ConcernerLists;
	}

	public void setConcernerLists(List<AttentionEntity> concernerLists) {
		ConcernerLists = concernerLists;
	}

	public String getTotalPage() {
		return TotalPage;
	}

	public void setTotalPage(String totalPage) {
		TotalPage = totalPage;
	}

}
