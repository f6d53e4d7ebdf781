/*
 * Holds one circle as fields that start empty, or zero for top, so getters return null only if
 * null was set. description, top, typeid and typename have getters only.
 */
package com.zendatra.healthy.healthcircle;

import com.zendatra.healthy.entity.base.Entity;

/**
 * 圈子: typeid/typename 为逗号分隔的标签; flag 仅本地使用, "0" 已收藏或置顶, "1" 可收藏
 */
public class CircleEntity extends Entity {
	private String id = "";
	private String name = "";
	private String description = "";
	private String imgUrl = "";
	private int top = 0;
	/**
	 * Read by LabelUtils.getLabelStrById, which pairs each entry with the typename entry at the
	 * same index.
	 */
	private String typeid = "";
	private String typename = "";
	private String flag = "";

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

	public String getDescription() {
		return description;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getTop() {
		return top;
	}

	public String getTypeid() {
		return typeid;
	}

	public String getTypename() {
		return typename;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
