/*
 * Extends ResponseEntity with one Status string, which starts empty rather than null.
 */
package com.zendatra.healthy.healthcircle;

import com.zendatra.healthy.entity.base.ResponseEntity;

/**
 * 是否已收藏
 */
public class CollectStatusRespone extends ResponseEntity {
	private String Status = "";

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		this.Status = status;
	}
}
