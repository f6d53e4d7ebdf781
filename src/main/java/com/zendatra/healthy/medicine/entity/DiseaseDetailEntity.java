/*
 * Holds a disease's name and symptom text as two strings that start empty, each with a getter and
 * a setter.
 */
package com.zendatra.healthy.medicine.entity;

import com.zendatra.healthy.entity.base.Entity;

/**
 * 疾病详情
 */
public class DiseaseDetailEntity extends Entity {
	private String disname = "";
	private String symptom = "";

	public String getDisname() {
		return disname;
	}

	public void setDisname(String disname) {
		this.disname = disname;
	}

	public String getSymptom() {
		return symptom;
	}

	public void setSymptom(String symptom) {
		this.symptom = symptom;
	}
}
