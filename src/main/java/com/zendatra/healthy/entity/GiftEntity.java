/*
 * Read-only data holder for one gift. With no setters and no initial values, each field stays null
 * until something fills it.
 */
package com.zendatra.healthy.entity;

import com.zendatra.healthy.entity.base.Entity;

/**
 * 礼品: price 为所需健康币, count 为库存 ("0" 为已兑完)
 */
public class GiftEntity extends Entity {
	private String id;
	private String name;
	private String price;
	private String imgUrl;
	private String count;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getCount() {
		return count;
	}
}
