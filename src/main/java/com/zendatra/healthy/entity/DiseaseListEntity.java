/*
 * Data holder for one item in the common disease list. Every field defaults to an empty string.
 * support has only a getter; the other fields have getters and setters.
 */
package com.zendatra.healthy.entity;

import com.zendatra.healthy.entity.base.Entity;

/**
 * 常见疾病
 */
public class DiseaseListEntity extends Entity {
	private String id = "";
	private String disname = "";
	private String imgurl = "";
	private String symptom = "";
	private String support = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDisname() {
		return disname;
	}

	public void setDisname(String disname) {
		this.disname = disname;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getSymptom() {
		return symptom;
	}

	public void setSymptom(String symptom) {
		this.symptom = symptom;
	}

	public String getSupport() {
		return support;
	}
}
