/*
 * Groups a title with a list of HotDoctorListEntity entries; both are public fields that start
 * null, and getHotDoctorList hands back the stored list reference itself.
 */
package com.zendatra.healthy.entity;

import com.zendatra.healthy.entity.base.Entity;

import java.util.List;

public class Doctor extends Entity {

	public List<HotDoctorListEntity> HotDoctorList;
	public String title;

	public List<HotDoctorListEntity> getHotDoctorList() {
		return HotDoctorList;
	}

	public void setHotDoctorList(List<HotDoctorListEntity> hotDoctorList) {
		HotDoctorList = hotDoctorList;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
