/*
 * One floor with its name, a defaultSort string and the departments on it. The department list
 * starts empty rather than null, so callers can iterate it straight away. setDepartmentList
 * replaces the list reference without a check, so it can store null.
 */
package com.zendatra.healthy.entity;

import com.zendatra.healthy.entity.base.Entity;
import java.util.ArrayList;
import java.util.List;

/**
 * 楼层及其科室
 */
public class FloorEntity extends Entity {
	private String floorName = "";
	private String defaultSort = "";
	private List<DepartmentEntity> DepartmentList = new ArrayList<DepartmentEntity>();

	public String getFloorName() {
		return floorName;
	}

	public void setFloorName(String floorName) {
		this.floorName = floorName;
	}

	public String getDefaultSort() {
		return defaultSort;
	}

	public void setDefaultSort(String defaultSort) {
		this.defaultSort = defaultSort;
	}

	public List<DepartmentEntity> getDepartmentList() {
		return DepartmentList;
	}

	public void setDepartmentList(List<DepartmentEntity> departmentList) {
		this.DepartmentList = departmentList;
	}
}
