/*
 * Extends ResponseEntity with one Flag string, starting empty rather than null.
 */
package com.zendatra.healthy.healthcircle;

import com.zendatra.healthy.entity.base.ResponseEntity;

/**
 * 是否已关注
 */
public class ConcernResponse extends ResponseEntity {
	private String Flag = "";

	public String getFlag() {
		return Flag;
	}

	public void setFlag(String flag) {
		this.Flag = flag;
	}
}
