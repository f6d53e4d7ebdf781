/*
 * Paged response of examination results; the ExaminationEntity list starts empty.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.ExaminationEntity;
import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;

/**
 * 健康单检查结果
 */
public class ExaminationResponse extends ResponseEntity{
	
	/**
	 * 总页数
	 */
	private String TotalPage;
	
	/**
	 * 体检集合
	 */
	private ArrayList<ExaminationEntity> List = new ArrayList<ExaminationEntity>();

	public String getTotalPage() {
		return TotalPage;
	}

	public void setTotalPage(String totalPage) {
		TotalPage = totalPage;
	}

	public ArrayList<ExaminationEntity> getList() {
		return List;
	}

	public void setList(ArrayList<ExaminationEntity> list) {
		List = list;
	}
	
}
