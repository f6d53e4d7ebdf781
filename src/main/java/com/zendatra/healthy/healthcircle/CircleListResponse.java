/*
 * Response shape for circle list requests: the base response state plus the list of circles, which
 * starts out empty.
 */
package com.zendatra.healthy.healthcircle;

import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;

public class CircleListResponse extends ResponseEntity {
	ArrayList<CircleEntity> commList = new ArrayList<CircleEntity>();

	public ArrayList<CircleEntity> getCommList() {
		return commList;
	}

	public void setCommList(ArrayList<CircleEntity> commList) {
		this.commList = commList;
	}
}
