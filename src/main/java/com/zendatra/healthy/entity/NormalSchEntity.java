/*
 * Holds one ordinary schedule slot as six string fields: charge, schedule code and state, work
 * date and time, and a hospital flag. None has an initializer, so each getter returns null until
 * set; ScheduleEntity keeps a list of these.
 */
package com.zendatra.healthy.entity;

import com.zendatra.healthy.entity.base.Entity;

public class NormalSchEntity extends Entity{
	private String charge;
	private String schCode;
	private String schState;
	private String workDate;
	private String workTime;
	private String hosFlag;
	public String getCharge() {
		return charge;
	}
	public void setCharge(String charge) {
		this.charge = charge;
	}
	public String getSchCode() {
		return schCode;
	}
	public void setSchCode(String schCode) {
		this.schCode = schCode;
	}
	public String getSchState() {
		return schState;
	}
	public void setSchState(String schState) {
		this.schState = schState;
	}
	public String getWorkDate() {
		return workDate;
	}
	public void setWorkDate(String workDate) {
		this.workDate = workDate;
	}
	public String getWorkTime() {
		return workTime;
	}
	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}
	public String getHosFlag() {
		return hosFlag;
	}
	public void setHosFlag(String hosFlag) {
		this.hosFlag = hosFlag;
	}

}
