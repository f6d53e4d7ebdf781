/*
 * Holds one health news item as nine string fields. Each starts empty and has a getter and a
 * setter, so an instance can be filled field by field and returns null only where null was set.
 */
package com.zendatra.healthy.information.entity;

import com.zendatra.healthy.entity.base.Entity;

/**
 * 健康资讯
 */
public class InfomationEntity extends Entity {
	private String infoId = "";
	private String infoTitle = "";
	private String infoDesc = "";
	private String imageUrl = "";
	private String contentUrl = "";
	/**
	 * Read counts and creation times are kept as strings like every other field, so a caller that
	 * counts or sorts by them must parse them first.
	 */
	private String readNum = "";
	private String createTime = "";
	private String sortId = "";
	private String bigImg = "";

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getInfoTitle() {
		return infoTitle;
	}

	public void setInfoTitle(String infoTitle) {
		this.infoTitle = infoTitle;
	}

	public String getInfoDesc() {
		return infoDesc;
	}

	public void setInfoDesc(String infoDesc) {
		this.infoDesc = infoDesc;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public String getReadNum() {
		return readNum;
	}

	public void setReadNum(String readNum) {
		this.readNum = readNum;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getSortId() {
		return sortId;
	}

	public void setSortId(String sortId) {
		this.sortId = sortId;
	}

	public String getBigImg() {
		return bigImg;
	}

	public void setBigImg(String bigImg) {
		this.bigImg = bigImg;
	}
}
