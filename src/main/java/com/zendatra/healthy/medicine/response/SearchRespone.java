/*
 * Response wrapper that extends ResponseEntity and carries a list of SearchRes search results.
 */
package com.zendatra.healthy.medicine.response;

import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.medicine.entity.SearchRes;

import java.util.ArrayList;

/**
 * 搜索回复信息类
 * 
 */
public class SearchRespone extends ResponseEntity {

	/**
	 * Starts as an empty list, so getRes returns null only after setRes is given null.
	 */
	private ArrayList<SearchRes> res = new ArrayList<SearchRes>();

	public ArrayList<SearchRes> getRes() {
		return res;
	}

	public void setRes(ArrayList<SearchRes> res) {
		this.res = res;
	}

}
