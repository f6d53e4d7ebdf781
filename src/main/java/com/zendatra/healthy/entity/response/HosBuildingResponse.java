/*
 * Response describing a hospital's buildings: a map image URL and the BuildingEntity list. The URL
 * and the list both start empty, so a response with no buildings returns neither value as null.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.BuildingEntity;
import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;

/**
 * 获取医院建筑返回实体
 */
public class HosBuildingResponse extends ResponseEntity{
	
	private String BuildingMapUrl = "";
	
	private ArrayList<BuildingEntity> BuildingList = new ArrayList<BuildingEntity>();

	public String getBuildingMapUrl() {
		return BuildingMapUrl;
	}

	public void setBuildingMapUrl(String buildingMapUrl) {
		BuildingMapUrl = buildingMapUrl;
	}

	public ArrayList<BuildingEntity> getBuildingList() {
		return BuildingList;
	}

	public void setBuildingList(ArrayList<BuildingEntity> buildingList) {
		BuildingList = buildingList;
	}
	

}
