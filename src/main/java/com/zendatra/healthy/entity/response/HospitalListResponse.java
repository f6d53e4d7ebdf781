/*
 * Paged hospital list response with HospitalEntity items and a total page count.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.HospitalEntity;
import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 医院列表返回实体
 */
public class HospitalListResponse extends ResponseEntity{
	private List<HospitalEntity> HospitalList = new ArrayList<HospitalEntity>();
	
	/**
	 * Defaults to "0"; the count is a String, so callers parse it before comparing it with a page
	 * index.
	 */
	private String TotalPage = "0";

	public List<HospitalEntity> getHospitalList() {
		return HospitalList;
	}

	public void setHospitalList(List<HospitalEntity> hospitalList) {
		HospitalList = hospitalList;
	}

	public String getTotalPage() {
		return TotalPage;
	}

	public void setTotalPage(String totalPage) {
		TotalPage = totalPage;
	}

}
