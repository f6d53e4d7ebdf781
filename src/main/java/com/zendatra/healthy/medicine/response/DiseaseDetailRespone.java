/*
 * Response wrapper that extends the shared ResponseEntity and carries one DiseaseDetailEntity
 * through a plain getter and setter.
 */
package com.zendatra.healthy.medicine.response;

import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.medicine.entity.DiseaseDetailEntity;

/**
 * 疾病详细回复信息类
 * 
 */
public class DiseaseDetailRespone extends ResponseEntity {
	private DiseaseDetailEntity Disease;

	public DiseaseDetailEntity getDisease() {
		return Disease;
	}

	public void setDisease(DiseaseDetailEntity disease) {
		Disease = disease;
	}
}
