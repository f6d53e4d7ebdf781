/*
 * Advertisement data holder whose fields default to empty strings. info has only a getter, and how
 * it is read depends on type.
 */
package com.zendatra.healthy.entity;

import com.zendatra.healthy.entity.base.Entity;

/**
 * 广告: type 为 2 时 info 是医院编号
 */
public class AdvertisementEntity extends Entity {
	private String imgUrl = "";
	private String urlPath = "";
	private String info = "";
	private String type = "";

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getUrlPath() {
		return urlPath;
	}

	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}

	public String getInfo() {
		return info;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
