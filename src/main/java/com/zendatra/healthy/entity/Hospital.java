/*
 * Wraps a title and a list of HotHospitalListEntity entries in public fields that start null; the
 * setter stores the given list reference and the getter returns that same list.
 */
package com.zendatra.healthy.entity;

import com.zendatra.healthy.entity.base.Entity;

import java.util.List;

public class Hospital extends Entity {

	public List<HotHospitalListEntity> HotHospitalList;
	public String title;

	public List<HotHospitalListEntity> getHotHospitalList() {
		return HotHospitalList;
	}

	public void setHotHospitalList(List<HotHospitalListEntity> hotHospitalList) {
		HotHospitalList = hotHospitalList;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
