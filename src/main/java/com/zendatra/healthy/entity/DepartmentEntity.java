/*
 * Holds one department of a hospital as plain string properties: its id and name, the owning
 * hospital's code and name, a message, a tag, a recommendation value and two schedule flags. Every
 * field starts as an empty string, so getters return null only if a setter was given null, and no
 * value is validated or converted.
 */
package com.zendatra.healthy.entity;

import com.zendatra.healthy.entity.base.Entity;

public class DepartmentEntity extends Entity{
	private String reCom = "";
	private String depId = "";		
	private String hosName = "";		
	private String depName = "";		
	private String hosCode = "";	
	private String msg = "";
	private String depTag = "";
	/**
	 * hasDocSch and hasNorSch are stored as strings, not booleans; whatever text the setter
	 * receives is kept as-is, with no parsing.
	 */
	private String hasDocSch = "";
	private String hasNorSch = "";
	
	public String getReCom() {
		return reCom;
	}
	public void setReCom(String reCom) {
		this.reCom = reCom;
	}
	public String getHasDocSch() {
		return hasDocSch;
	}
	public void setHasDocSch(String hasDocSch) {
		this.hasDocSch = hasDocSch;
	}
	public String getHasNorSch() {
		return hasNorSch;
	}
	public void setHasNorSch(String hasNorSch) {
		this.hasNorSch = hasNorSch;
	}
	public String getDepTag() {
		return depTag;
	}
	public void setDepTag(String depTag) {
		this.depTag = depTag;
	}
	public String getDepId() {
		return depId;
	}
	public void setDepId(String depId) {
		this.depId = depId;
	}
	public String getHosName() {
		return hosName;
	}
	public void setHosName(String hosName) {
		this.hosName = hosName;
	}
	public String getDepName() {
		return depName;
	}
	public void setDepName(String depName) {
		this.depName = depName;
	}
	public String getHosCode() {
		return hosCode;
	}
	public void setHosCode(String hosCode) {
		this.hosCode = hosCode;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}	
}
