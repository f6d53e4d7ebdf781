/*
 * Response listing a user's saved hospitals, departments and doctors, plus a CollectionData string
 * that marks when the saved set was last updated. Each list starts empty and is replaced wholesale
 * by its setter, so a caller holding an old list reference will not see the new one.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.DepartmentEntity;
import com.zendatra.healthy.entity.DoctorEntity;
import com.zendatra.healthy.entity.HospitalEntity;
import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏详情（获取用户所有的收藏列表）
 */
public class CollectionResponse extends ResponseEntity{
	
	
	
	/**
	* 更新标识
	 * 	收藏更新时间
	*/
	private String CollectionData ="";
	
	public String getCollectionData() {
		return CollectionData;
	}
	public void setCollectionData(String collectionData) {
		CollectionData = collectionData;
	}
	/**
	 * 	医院信息
	 */
	private List<HospitalEntity> Hospitals = new ArrayList<HospitalEntity>();
	/**
	 * 科室信息
	 */
	private List<DepartmentEntity> Departments = new ArrayList<DepartmentEntity>();
	/**
	 * 医生信息
	 */
	private List<DoctorEntity> Doctors = new ArrayList<DoctorEntity>();
	
	/**
	 * Returns the live list, so changes made through it alter this response.
	 */
	public List<HospitalEntity> getHospitals() {
		return Hospitals;
	}
	public void setHospitals(List<HospitalEntity> hospitals) {
		Hospitals = hospitals;
	}
	public List<DepartmentEntity> getDepartments() {
		return Departments;
	}
	public void setDepartments(List<DepartmentEntity> departments) {
		Departments = departments;
	}
	public List<DoctorEntity> getDoctors() {
		return Doctors;
	}
	public void setDoctors(List<DoctorEntity> doctors) {
		Doctors = doctors;
	}
	
}
