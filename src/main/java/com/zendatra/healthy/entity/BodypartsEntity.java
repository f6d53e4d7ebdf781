/*
 * Holds a body name and that body part's illness names as two strings; both start empty, so the
 * getters return "" rather than null until set.
 */
package com.zendatra.healthy.entity;

import com.zendatra.healthy.entity.base.Entity;

/**
 * 用于存储人体子图的症状
 */
public class BodypartsEntity extends Entity{

	String illnessNames = "";
	String bodyName = "";
	
	public String getIllnessNames() {
		return illnessNames;
	}
	public void setIllnessNames(String illnessNames) {
		this.illnessNames = illnessNames;
	}
	public String getBodyName() {
		return bodyName;
	}
	public void setBodyName(String bodyName) {
		this.bodyName = bodyName;
	}
}
