/*
 * Holds a medicine's name and detail text as two strings that start empty, each with a getter and
 * a setter.
 */
package com.zendatra.healthy.medicine.entity;

import com.zendatra.healthy.entity.base.Entity;

/**
 * 药品详情
 */
public class MedicineDetailEntity extends Entity {
	private String medname = "";
	private String detail = "";

	public String getMedname() {
		return medname;
	}

	public void setMedname(String medname) {
		this.medname = medname;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
