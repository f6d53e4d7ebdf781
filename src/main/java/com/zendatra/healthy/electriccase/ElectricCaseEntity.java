/*
 * Data holder for one medical record. Every field starts as an empty string, so a value that was
 * never set reads as "" rather than null. img_urls has a getter but no setter.
 */
package com.zendatra.healthy.electriccase;

import com.zendatra.healthy.entity.base.Entity;

/**
 * 电子病历: gender "0" 男 "1" 女; img_urls 逗号分隔
 */
public class ElectricCaseEntity extends Entity {
	private String id = "";
	private String name = "";
	String gender = "";
	String age = "";
	private String detail = "";
	private String img_urls = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getImg_urls() {
		return img_urls;
	}
}
