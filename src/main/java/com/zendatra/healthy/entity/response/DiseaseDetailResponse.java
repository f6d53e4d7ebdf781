/*
 * Response bundling one Medicine, one Hospital and one Doctor for a disease detail view. The
 * fields are public and have no default, so each is null until filled, and each can be read
 * directly as well as through its accessors.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.Doctor;
import com.zendatra.healthy.entity.Hospital;
import com.zendatra.healthy.entity.Medicine;
import com.zendatra.healthy.entity.base.ResponseEntity;

public class DiseaseDetailResponse extends ResponseEntity{
	
	/**
	 * 药品信息
	 */
	public Medicine Medicine;
	 /**
	  * 医院信息
	  */
	public Hospital Hospital;
	
	/**
	 * 医生信息
	 */
	public Doctor Doctor;

	public Medicine getMedicine() {
		return Medicine;
	}

	public void setMedicine(Medicine medicine) {
		Medicine = medicine;
	}

	public Hospital getHospital() {
		return Hospital;
	}

	public void setHospital(Hospital hospital) {
		Hospital = hospital;
	}

	public Doctor getDoctor() {
		return Doctor;
	}

	public void setDoctor(Doctor doctor) {
		Doctor = doctor;
	}
	

}
