/*
 * Carries one page of cases in res plus the total page count as text, which the list screen parses
 * to decide whether more pages follow.
 */
package com.zendatra.healthy.electriccase;

import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;

public class ElectricCasesResponse   extends ResponseEntity{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to "", which the list screen treats as zero pages.
	 */
	String TotalPage= "";
	
	ArrayList<ElectricCaseEntity> res = new ArrayList<ElectricCaseEntity>();

	public String getTotalPage() {
		return TotalPage;
	}

	public void setTotalPage(String totalPage) {
		TotalPage = totalPage;
	}

	public ArrayList<ElectricCaseEntity> getRes() {
		return res;
	}

	public void setRes(ArrayList<ElectricCaseEntity> res) {
		this.res = res;
	}
}
