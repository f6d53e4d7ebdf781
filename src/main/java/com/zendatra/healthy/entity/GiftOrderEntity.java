/*
 * Read-only data holder for one gift exchange order: who ordered which gift, its state, price and
 * picture, the delivery contact and two times. There are no setters or initial values, so the
 * String fields are null and dealstate is 0 until something fills them.
 */
package com.zendatra.healthy.entity;

import com.zendatra.healthy.entity.base.Entity;

/**
 * 礼品兑换订单. dealstate: 0 进行中, 1 处理中, 2 交易失败, 3 已发货, 4 交易完成 (见 GiftOrderStatus)
 */
public class GiftOrderEntity extends Entity {
	private String id;
	private String uid;
	private String gid;
	private int dealstate;
	private String imgurl;
	private String goodname;
	private String price;
	private String address;
	private String name;
	private String telephone;
	private String ordertime;
	private String outtime;

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getGid() {
		return gid;
	}

	public int getDealstate() {
		return dealstate;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getGoodname() {
		return goodname;
	}

	public String getPrice() {
		return price;
	}

	public String getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public String getOuttime() {
		return outtime;
	}
}
