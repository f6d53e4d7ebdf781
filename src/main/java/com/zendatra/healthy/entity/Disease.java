/*
 * Pairs a title with a list of DiseaseListEntity items; both fields are public and start null, and
 * the getter returns the stored list itself, not a copy.
 */
package com.zendatra.healthy.entity;

import com.zendatra.healthy.entity.base.Entity;

import java.util.List;

public class Disease extends Entity {

	public List<DiseaseListEntity> DiseaseList;
	public String title;

	public List<DiseaseListEntity> getDiseaseList() {
		return DiseaseList;
	}

	public void setDiseaseList(List<DiseaseListEntity> diseaseList) {
		DiseaseList = diseaseList;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
}
