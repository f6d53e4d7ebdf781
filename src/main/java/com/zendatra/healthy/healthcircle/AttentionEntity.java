/*
 * Holds one entry of the attention list (bbsuid, nickname, imgurl, signed, concern) as Strings
 * with plain getters and setters; AttentionMineFragment fills its list with these.
 */
package com.zendatra.healthy.healthcircle;

import com.zendatra.healthy.entity.base.Entity;

public class AttentionEntity extends Entity {
	/**
	 * Every field starts as "" so that a new instance returns empty strings instead of null.
	 */
	private String bbsuid = "";

	public String getBbsuid() {
		return bbsuid;
	}

	public void setBbsuid(String bbsuid) {
		this.bbsuid = bbsuid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getSigned() {
		return signed;
	}

	public void setSigned(String signed) {
		this.signed = signed;
	}

	public String getConcern() {
		return concern;
	}

	public void setConcern(String concern) {
		this.concern = concern;
	}

	private String nickname = "";

	private String imgurl = "";

	private String signed = "";

	private String concern = "";

}
