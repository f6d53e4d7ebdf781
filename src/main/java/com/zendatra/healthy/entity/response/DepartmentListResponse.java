/*
 * Paged response listing departments together with a total page count.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.DepartmentEntity;
import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;

public class DepartmentListResponse extends ResponseEntity{
	
	private  ArrayList<DepartmentEntity> DepartmentList = new ArrayList<DepartmentEntity>();
	
	/**
	 * Defaults to "0", so an unset count reads as zero pages; callers must parse the String before
	 * using it as a number.
	 */
	private String TotalPage = "0";

	public ArrayList<DepartmentEntity> getDepartmentList() {
		return DepartmentList;
	}

	public void setDepartmentList(ArrayList<DepartmentEntity> departmentList) {
		DepartmentList = departmentList;
	}

	public String getTotalPage() {
		return TotalPage;
	}

	public void setTotalPage(String totalPage) {
		TotalPage = totalPage;
	}
	
}
