/*
 * Describes one hospital for listing and booking: name, code, type, telephone, area, location,
 * image, booking times and several string flags, plus a distance and an isNear marker. Most fields
 * start as empty strings, but hotFlag, defaultSort and hasReport default to "0" and distance to
 * -1. deepClone gives callers an independent copy by round-tripping the object through Java
 * serialization in memory, so later changes to the copy do not reach the original.
 */
package com.zendatra.healthy.entity;

import com.zendatra.healthy.entity.base.Entity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class HospitalEntity extends Entity implements Cloneable{
	public boolean isNear = false;//用于判断是否是附近医院
	String canPay = "";
	private String reCom = "";
	private String areaCode = "";
	private String hosTelephone = "";
	private String hotFlag = "0";
	/**
	 * Stays at -1 until setDistance runs, so a negative value marks a hospital whose distance was
	 * never set; nothing here computes it from lngLat.
	 */
	private double distance = -1;	
	private String lngLat = "";   //经度、纬度
	private String imgUrl = "";
	private String supplyTime = "";
	private String cancelTime = "";
	public String getCanPay() {
		return canPay;
	}
	public void setCanPay(String canPay) {
		this.canPay = canPay;
	}
	public String getReCom() {
		return reCom;
	}
	public void setReCom(String reCom) {
		this.reCom = reCom;
	}
	private String defaultSort = "0";
	public String getDefaultSort() {
		return defaultSort;
	}
	public void setDefaultSort(String defaultSort) {
		this.defaultSort = defaultSort;
	}
	public String getHasReport() {
		return hasReport;
	}
	public void setHasReport(String hasReport) {
		this.hasReport = hasReport;
	}
	/**
	 * Declared after its accessors, which Java allows; the "0" initializer still runs on
	 * construction like the other field initializers.
	 */
	private String hasReport = "0";
	public String getHotFlag() {
		return hotFlag;
	}
	public void setHotFlag(String hotFlag) {
		this.hotFlag = hotFlag;
	}
	public String getAreaCode() {
		return areaCode;
	}
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
	public String getHosTelephone() {
		return hosTelephone;
	}
	public void setHosTelephone(String hosTelephone) {
		this.hosTelephone = hosTelephone;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getSupplyTime() {
		return supplyTime;
	}
	public void setSupplyTime(String supplyTime) {
		this.supplyTime = supplyTime;
	}
	public String getCancelTime() {
		return cancelTime;
	}
	public void setCancelTime(String cancelTime) {
		this.cancelTime = cancelTime;
	}
	public String getResCycle() {
		return resCycle;
	}
	public void setResCycle(String resCycle) {
		this.resCycle = resCycle;
	}
	public String getHosType() {
		return hosType;
	}
	public void setHosType(String hosType) {
		this.hosType = hosType;
	}
	public String getFetchTime() {
		return fetchTime;
	}
	public void setFetchTime(String fetchTime) {
		this.fetchTime = fetchTime;
	}
	public String getStopTime() {
		return stopTime;
	}
	public void setStopTime(String stopTime) {
		this.stopTime = stopTime;
	}
	private String resCycle = "";
	private String hosType = "";
	private String fetchTime = "";
	private String stopTime = "";
	private String hosName = "";
	private String hosCode = "";
	private String hosTraffic = "";
	public String getHosName() {
		return hosName;
	}
	public void setHosName(String hosName) {
		this.hosName = hosName;
	}
	public String getHosCode() {
		return hosCode;
	}
	public void setHosCode(String hosCode) {
		this.hosCode = hosCode;
	}
	public String getHosTraffic() {
		return hosTraffic;
	}
	public void setHosTraffic(String hosTraffic) {
		this.hosTraffic = hosTraffic;
	}
	public String getLngLat() {
		return lngLat;
	}
	/**
	 * Stores the coordinate pair as one string without splitting or validating it.
	 */
	public void setLngLat(String lng_lat) {
		this.lngLat = lng_lat;
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	/**
	 * Writes this object to a byte array with ObjectOutputStream and reads it back with
	 * ObjectInputStream, producing a new object graph that shares no references with this one. It
	 * throws NotSerializableException, an IOException, if any reachable object, including state
	 * held by the Entity base, is not serializable; both checked exceptions pass to the caller.
	 */
	public HospitalEntity deepClone() throws IOException, ClassNotFoundException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(this);
		ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
		ObjectInputStream ois = new ObjectInputStream(bis);
		
		return (HospitalEntity)ois.readObject();
	}
}
