/*
 * Holds one medicine: an int id that defaults to 0, and name, image URL and cure info strings that
 * start empty.
 */
package com.zendatra.healthy.entity;

import com.zendatra.healthy.entity.base.Entity;

public class MedicineListEntity extends Entity {

	private int id;
	private String medname = "";
	private String imgurl = "";
	private String cureinfo = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMedname() {
		return medname;
	}

	public void setMedname(String medname) {
		this.medname = medname;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getCureinfo() {
		return cureinfo;
	}

	public void setCureinfo(String cureinfo) {
		this.cureinfo = cureinfo;
	}
	
	/**
	 * Concatenates the fields without quotes or escaping, e.g. id 3, medname "A" and empty other
	 * fields give {id:3,medname:A,imgurl:,cureinfo:}; a field set to null prints as null.
	 */
	@Override
	public String toString() {
		return "{id:" + id + "," + "medname:" + medname + "," + "imgurl:"
				+ imgurl + "," + "cureinfo:" + cureinfo + "}";
	}
}
