/*
 * Paged doctor search response that pairs the doctor list with schedule entries matching the same
 * query, plus a total page count. Both lists start empty and TotalPage starts at "0", so an empty
 * result needs no null checks.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.DoctorEntity;
import com.zendatra.healthy.entity.ScheduleEntity;
import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取医生列表
 */
public class DoctorListResponse extends ResponseEntity{
	/**
	 * 医生列表
	 */
	private List<DoctorEntity>  DoctorList = new ArrayList<DoctorEntity>();
	/**
	 * 总页数
	 */
	private String TotalPage = "0";
	/**
	 * 符合查询条件的普通号排班信息
	 */
	private List<ScheduleEntity> NormalSch = new ArrayList<ScheduleEntity>();

	public List<DoctorEntity> getDoctorList() {
		return DoctorList;
	}

	public void setDoctorList(List<DoctorEntity> doctorList) {
		DoctorList = doctorList;
	}

	public String getTotalPage() {
		return TotalPage;
	}

	public void setTotalPage(String totalPage) {
		TotalPage = totalPage;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<ScheduleEntity> getNormalSch() {
		return NormalSch;
	}

	public void setNormalSch(List<ScheduleEntity> normalSch) {
		NormalSch = normalSch;
	}
	
}
