/*
 * Holds one search hit as id, name, type and sort strings, all starting empty. sort has a getter
 * but no setter here, so none of these methods changes it.
 */
package com.zendatra.healthy.medicine.entity;

import com.zendatra.healthy.entity.base.Entity;

/**
 * 药品/疾病搜索结果: type MED 药品, DES 疾病
 */
public class SearchRes extends Entity {
	private String id = "";
	private String name = "";
	private String type = "";
	private String sort = "";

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSort() {
		return sort;
	}
}
