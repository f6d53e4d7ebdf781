/*
 * Response carrying a list of BodypartsEntity items.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.BodypartsEntity;
import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;

public class BodypartsResponse extends ResponseEntity{
	/**
	 * Starts empty, so a response without body parts yields an empty list rather than null.
	 */
	ArrayList<BodypartsEntity> Bodyparts=new ArrayList<BodypartsEntity>();

	public ArrayList<BodypartsEntity> getBodyparts() {
		return Bodyparts;
	}

	public void setBodyparts(ArrayList<BodypartsEntity> bodyparts) {
		Bodyparts = bodyparts;
	} 
}
