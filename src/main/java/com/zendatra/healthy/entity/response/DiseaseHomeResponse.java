/*
 * Response holding a single Disease; the public field starts null and can be reached directly or
 * through its accessors.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.Disease;
import com.zendatra.healthy.entity.base.ResponseEntity;

/**
 * 疾病大全首页
 */
public class DiseaseHomeResponse extends ResponseEntity {
	
	/**
	 * 疾病信息
	 */
	public Disease Disease;

	public Disease getDisease() {
		return Disease;
	}

	public void setDisease(Disease disease) {
		Disease = disease;
	}
	
}
