/*
 * Holds one building's id and name, both empty by default. The id can be read but not set here.
 */
package com.zendatra.healthy.entity;

import com.zendatra.healthy.entity.base.Entity;

/**
 * 医院楼宇
 */
public class BuildingEntity extends Entity {
	private String buildingId = "";
	private String buildingName = "";

	public String getBuildingId() {
		return buildingId;
	}

	public String getBuildingName() {
		return buildingName;
	}

	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}
}
