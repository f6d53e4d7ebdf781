/*
 * Holds a title and a list of MedicineListEntity items as public fields that start null; the
 * getter returns the stored list itself, so edits to it change this object.
 */
package com.zendatra.healthy.entity;

import com.zendatra.healthy.entity.base.Entity;

import java.util.List;

public class Medicine extends Entity {

	public List<MedicineListEntity> MedicineList;
	public String title;

	public List<MedicineListEntity> getMedicineList() {
		return MedicineList;
	}

	public void setMedicineList(List<MedicineListEntity> medicineList) {
		MedicineList = medicineList;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
}
