/*
 * One medication reminder row, with one field for each column of medication_remind. id stays 0
 * until a stored row is read back, because the table assigns it. createtime is set once when the
 * reminder is added and is the key used to find the saved row again. The int fields default to 0,
 * so a new entity fires only once and counts as switched on.
 */
package com.zendatra.healthy.find.entity;

import com.zendatra.healthy.entity.base.Entity;

/**
 * 用药提醒: time 为 HH:mm[,HH:mm]; circle 重复天数(0 只一次); isOpen 0 开 1 关
 */
public class MedicationToRemindEntity extends Entity {
	private int id = 0;
	private String med_name = "";
	private String user_name = "";
	private String remark = "";
	private String time = "";
	private int circle = 0;
	private int isOpen = 0;
	private String createtime = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMed_name() {
		return med_name;
	}

	public void setMed_name(String med_name) {
		this.med_name = med_name;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getCircle() {
		return circle;
	}

	public void setCircle(int circle) {
		this.circle = circle;
	}

	public int getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
