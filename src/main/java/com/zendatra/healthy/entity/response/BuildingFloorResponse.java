/*
 * Response carrying a building's floor list as FloorEntity items, alongside the shared status
 * fields.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.FloorEntity;
import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;

/**
 * 楼层实体
 */
public class BuildingFloorResponse extends ResponseEntity{
	
	/**
	 * Starts empty, so callers can iterate it before any setter runs.
	 */
	ArrayList<FloorEntity> FloorList = new ArrayList<FloorEntity>();

	public ArrayList<FloorEntity> getFloorList() {
		return FloorList;
	}

	public void setFloorList(ArrayList<FloorEntity> floorList) {
		FloorList = floorList;
	}
	
}
