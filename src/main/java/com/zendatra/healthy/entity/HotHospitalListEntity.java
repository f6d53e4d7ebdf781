/*
 * A HospitalEntity with one extra read-only field, department, which is empty by default.
 */
package com.zendatra.healthy.entity;

/**
 * 首页热门医院
 */
public class HotHospitalListEntity extends HospitalEntity {
	private String department = "";

	public String getDepartment() {
		return department;
	}
}
