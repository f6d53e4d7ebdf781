/*
 * Data holder with three string fields, each an empty string by default and each with a getter and
 * a setter.
 */
package com.zendatra.healthy.entity;

import com.zendatra.healthy.entity.base.Entity;

/**
 * 医院微站菜单配置: C 菜单编号, A 状态("1" 即将开放), Url 链接
 */
public class HosConfEntity extends Entity {
	private String C = "";
	private String A = "";
	private String Url = "";

	public String getC() {
		return C;
	}

	public void setC(String c) {
		this.C = c;
	}

	public String getA() {
		return A;
	}

	public void setA(String a) {
		this.A = a;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		this.Url = url;
	}
}
