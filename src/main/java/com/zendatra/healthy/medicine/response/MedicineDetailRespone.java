/*
 * Response wrapper that extends the shared ResponseEntity and carries one MedicineDetailEntity
 * through a plain getter and setter.
 */
package com.zendatra.healthy.medicine.response;

import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.medicine.entity.MedicineDetailEntity;

/**
 * 药品详细回复信息类
 * 
 */
public class MedicineDetailRespone extends ResponseEntity {
	private MedicineDetailEntity Medicine;

	public MedicineDetailEntity getMedicine() {
		return Medicine;
	}

	public void setMedicine(MedicineDetailEntity medicine) {
		Medicine = medicine;
	}
}
