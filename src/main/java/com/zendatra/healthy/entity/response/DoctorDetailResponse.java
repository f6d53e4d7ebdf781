/*
 * Response with one DoctorEntity and a collected flag.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.DoctorEntity;
import com.zendatra.healthy.entity.base.ResponseEntity;

/**
 * 获取医生详情
 */
public class DoctorDetailResponse extends ResponseEntity{
	/**
	 * 医生信息
	 */
	private DoctorEntity Doctor;

	public DoctorEntity getDoctor() {
		return Doctor;
	}

	public void setDoctor(DoctorEntity doctor) {
		Doctor = doctor;
	}

	/**
	 * Appending "" means an unset isCollected comes back as the text null rather than a null
	 * reference.
	 */
	public String getIsCollected() {
		return isCollected + "";
	}

	public void setIsCollected(String isCollected) {
		this.isCollected = isCollected;
	}

	private String isCollected;
}
