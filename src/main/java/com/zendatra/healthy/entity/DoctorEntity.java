/*
 * Data holder for one doctor: the ids and names of the doctor, hospital and department, plus the
 * photo URL, principalship, introduction, hasSch and reCom. Each field defaults to an empty
 * string, so a value never set reads as "" rather than null. docIntro and hasSch have getters
 * only. HotDoctorListEntity extends this class with one more field.
 */
package com.zendatra.healthy.entity;

import com.zendatra.healthy.entity.base.Entity;

/**
 * 医生实体类
 */
public class DoctorEntity extends Entity {
	private String docId = "";
	private String docName = "";
	private String hosCode = "";
	private String hosName = "";
	private String depId = "";
	private String depName = "";
	private String imgUrl = "";
	private String principalship = "";
	private String docIntro = "";
	private String hasSch = "";
	private String reCom = "";

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public String getHosCode() {
		return hosCode;
	}

	public void setHosCode(String hosCode) {
		this.hosCode = hosCode;
	}

	public String getHosName() {
		return hosName;
	}

	public void setHosName(String hosName) {
		this.hosName = hosName;
	}

	public String getDepId() {
		return depId;
	}

	public void setDepId(String depId) {
		this.depId = depId;
	}

	public String getDepName() {
		return depName;
	}

	public void setDepName(String depName) {
		this.depName = depName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getPrincipalship() {
		return principalship;
	}

	public void setPrincipalship(String principalship) {
		this.principalship = principalship;
	}

	public String getDocIntro() {
		return docIntro;
	}

	public String getHasSch() {
		return hasSch;
	}

	public String getReCom() {
		return reCom;
	}

	public void setReCom(String reCom) {
		this.reCom = reCom;
	}
}
