/*
 * Holds one hospital search result as string fields: code, name, type, image URL, traffic notes,
 * booking times and a total page count. It repeats several HospitalEntity fields but is a separate
 * type, and nothing here converts one into the other. Every field starts as an empty string.
 */
package com.zendatra.healthy.entity;

import com.zendatra.healthy.entity.base.Entity;

public class SearchHospitalEntity extends Entity{
	private String hosCode = "";
	private String hosName = "";
	private String hosType = "";
	private String imgUrl = "";
	private String hosTraffic = "";
	/**
	 * supplyTime, resCycle, stopTime, cancelTime and fetchTime are kept as raw text; no format or
	 * ordering among them is checked.
	 */
	private String supplyTime = "";
	private String resCycle = "";
	private String stopTime = "";
	private String cancelTime = "";
	private String fetchTime = "";
	/**
	 * TotalPage is capitalized, so setTotalPage can assign it without this; the page count stays a
	 * string and is never parsed here, so callers convert it themselves.
	 */
	private String TotalPage = "";
	public String getHosCode() {
		return hosCode;
	}
	public void setHosCode(String hosCode) {
		this.hosCode = hosCode;
	}
	public String getHosName() {
		return hosName;
	}
	public void setHosName(String hosName) {
		this.hosName = hosName;
	}
	public String getHosType() {
		return hosType;
	}
	public void setHosType(String hosType) {
		this.hosType = hosType;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getHosTraffic() {
		return hosTraffic;
	}
	public void setHosTraffic(String hosTraffic) {
		this.hosTraffic = hosTraffic;
	}
	public String getSupplyTime() {
		return supplyTime;
	}
	public void setSupplyTime(String supplyTime) {
		this.supplyTime = supplyTime;
	}
	public String getResCycle() {
		return resCycle;
	}
	public void setResCycle(String resCycle) {
		this.resCycle = resCycle;
	}
	public String getStopTime() {
		return stopTime;
	}
	public void setStopTime(String stopTime) {
		this.stopTime = stopTime;
	}
	public String getCancelTime() {
		return cancelTime;
	}
	public void setCancelTime(String cancelTime) {
		this.cancelTime = cancelTime;
	}
	public String getFetchTime() {
		return fetchTime;
	}
	public void setFetchTime(String fetchTime) {
		this.fetchTime = fetchTime;
	}
	public String getTotalPage() {
		return TotalPage;
	}
	public void setTotalPage(String totalPage) {
		TotalPage = totalPage;
	}
	
}
