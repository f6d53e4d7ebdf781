/*
 * Response listing doctor schedules with a page count, a canPay flag and hosFlag. The defaults
 * differ: TotalPage and canPay start empty while hosFlag starts at "0", so code that parses
 * TotalPage must handle the empty string.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.DoctorScheduleEntity;
import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;
import java.util.List;

public class DoctorScheduleListResponse extends ResponseEntity {
	private List<DoctorScheduleEntity> ScheduleList = new ArrayList<DoctorScheduleEntity>();

	private String TotalPage = "";

	String canPay					= "";

	public String getCanPay() {
		return canPay;
	}

	public void setCanPay(String canPay) {
		this.canPay = canPay;
	}
	
	/**
	 * 医院所在地标识
	 */
	private String hosFlag = "0";
	public String getHosFlag() {
		return hosFlag;
	}
	public void setHosFlag(String hosFlag) {
		this.hosFlag = hosFlag;
	}

	public List<DoctorScheduleEntity> getScheduleList() {
		return ScheduleList;
	}

	public void setScheduleList(List<DoctorScheduleEntity> scheduleList) {
		this.ScheduleList = scheduleList;
	}

	public String getTotalPage() {
		return TotalPage;
	}

	public void setTotalPage(String totalPage) {
		TotalPage = totalPage;
	}

}
