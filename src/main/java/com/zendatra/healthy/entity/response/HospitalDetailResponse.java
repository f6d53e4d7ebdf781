/*
 * Hospital detail response carrying display fields such as name, phone, type, traffic directions,
 * area code, coordinates, image URL and an extended introduction. It also holds collected and
 * report flags and a list of HosConfEntity settings. Every String field starts empty except
 * hasReport, which starts at "0". Only conf has no default, so getConf returns null until setConf
 * runs and code that iterates it needs a null check.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.HosConfEntity;
import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.List;

/**
 * 医院详情
 */
public class HospitalDetailResponse extends ResponseEntity{
	
	private List<HosConfEntity> conf;
	
	private String imgUrl = "";
	
	private String hosTraffic = "";
	
	private String areaCode = "";
	
	/**
	 * Longitude and latitude share one String; their order and separator come from the sender and
	 * are not parsed here.
	 */
	private String lngLat = "";
	
	private String hosType = "";
	
	private String hosTelephone = "";
	
	private String hosName = "";
	
	private String hosIntroEx = "";
	
	private String isCollected = "";

	/**
	 * Defaults to "0", unlike isCollected, which starts empty.
	 */
	private String hasReport = "0" ;

	public List<HosConfEntity> getConf() {
		return conf;
	}

	public void setConf(List<HosConfEntity> conf) {
		this.conf = conf;
	}

	public String getHasReport() {
		return hasReport;
	}

	public void setHasReport(String hasReport) {
		this.hasReport = hasReport;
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

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getLngLat() {
		return lngLat;
	}

	public void setLngLat(String lngLat) {
		this.lngLat = lngLat;
	}

	public String getHosType() {
		return hosType;
	}

	public void setHosType(String hosType) {
		this.hosType = hosType;
	}

	public String getHosTelephone() {
		return hosTelephone;
	}

	public void setHosTelephone(String hosTelephone) {
		this.hosTelephone = hosTelephone;
	}

	public String getHosName() {
		return hosName;
	}

	public void setHosName(String hosName) {
		this.hosName = hosName;
	}

	public String getHosIntroEx() {
		return hosIntroEx;
	}

	public void setHosIntroEx(String hosIntroEx) {
		this.hosIntroEx = hosIntroEx;
	}

	public String getIsCollected() {
		return isCollected;
	}

	public void setIsCollected(String isCollected) {
		this.isCollected = isCollected;
	}
	
}
