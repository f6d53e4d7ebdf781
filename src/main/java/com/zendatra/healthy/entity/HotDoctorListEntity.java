/*
 * A DoctorEntity with one extra read-only field, sc, which is empty by default.
 */
package com.zendatra.healthy.entity;

/**
 * 首页热门医生
 */
public class HotDoctorListEntity extends DoctorEntity {
	private String sc = "";

	public String getSc() {
		return sc;
	}
}
