package com.zendatra.healthy.entity;

import com.zendatra.healthy.entity.base.Entity;

/**
 * A subclass overrides the hosNo accessors, so on its instances these setters
 * write the subclass fields, not the ones declared here.
 */
public class ReservationInfoEntity extends Entity{
	private String hosNo = "";
	private String verifyCode = "";
	private String fetchTime = "";
	private String reserveCode = "";
	public String getReserveCode() {
		return reserveCode;
	}
	public void setReserveCode(String reserveCode) {
		this.reserveCode = reserveCode;
	}
	public String getFetchTime() {
		return fetchTime;
	}
	public void setFetchTime(String fetchTime) {
		this.fetchTime = fetchTime;
	}
	public String getHosNo() {
		return hosNo;
	}
	public void setHosNo(String hosNo) {
		this.hosNo = hosNo;
	}
	public String getVerifyCode() {
		return verifyCode;
	}
	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}
	/**
	 * payUrl is package-private, so same-package classes can read it directly as well as through
	 * the accessors.
	 */
	String payUrl = "";//预约付款地址
	public String getPayUrl() {
		return payUrl;
	}
	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}
}
