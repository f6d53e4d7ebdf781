/*
 * Extends the reservation record with the doctor, department, hospital, price, times and building
 * location of a delegated appointment, plus a task id. Every field is a String that starts empty,
 * so getters return "" until a setter runs. Some parent data is shadowed by separate fields: the
 * hosNo accessors are overridden to use this class's own field, and fetchtime and checkcode sit
 * beside the inherited fetchTime and verifyCode without being linked to them.
 */
package com.zendatra.healthy.entity;

public class DelegateAppointmentDetailEntity extends ReservationInfoEntity{
	private String docid = "";
	private String addtime = "";
	private String price = "";
	private String cureDate = "";
	private String succeed = "";
	private String depid = "";
	private String hoscode = "";
	private String depname = "";
	private String docname = "";
	private String delegateExecuteTime = "";
	private String hosname = "";
	private String lockstartdate = "";
	/**
	 * getFetchtime/setFetchtime differ only in case from the inherited getFetchTime/setFetchTime
	 * and use this separate field, so setting one leaves the other unchanged.
	 */
	private String fetchtime = "";
	private String hosno = "";
	/**
	 * Independent of the inherited verifyCode; setCheckCode does not update it, and setVerifyCode
	 * does not update this.
	 */
	private String checkcode = "";
	private String floorName = "";
	private String buildingName = "";

	private String taskId = "";
	
	private String reservedTime = "";
	public String getReservedTime() {
		return reservedTime;
	}
	public void setReservedTime(String reservedTime) {
		this.reservedTime = reservedTime;
	}
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public String getFloorName() {
		return floorName;
	}
	public void setFloorName(String floorName) {
		this.floorName = floorName;
	}
	public String getBuildingName() {
		return buildingName;
	}
	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}
	/**
	 * The accessors use camel case (DocId, DepId, HosCode, DepName, DocName, HosName, CheckCode)
	 * while the backing fields are all lower case.
	 */
	public String getDocId() {
		return docid;
	}
	public void setDocId(String docid) {
		this.docid = docid;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getCureDate() {
		return cureDate;
	}
	public void setCureDate(String cureDate) {
		this.cureDate = cureDate;
	}
	public String getSucceed() {
		return succeed;
	}
	public void setSucceed(String succeed) {
		this.succeed = succeed;
	}
	public String getDepId() {
		return depid;
	}
	public void setDepId(String depid) {
		this.depid = depid;
	}
	public String getHosCode() {
		return hoscode;
	}
	public void setHosCode(String hoscode) {
		this.hoscode = hoscode;
	}
	public String getDepName() {
		return depname;
	}
	public void setDepName(String depname) {
		this.depname = depname;
	}
	public String getDocName() {
		return docname;
	}
	public void setDocName(String docname) {
		this.docname = docname;
	}
	public String getDelegateExecuteTime() {
		return delegateExecuteTime;
	}
	public void setDelegateExecuteTime(String delegateExecuteTime) {
		this.delegateExecuteTime = delegateExecuteTime;
	}
	
	
	public String getHosName() {
		return hosname;
	}
	public void setHosName(String hosname) {
		this.hosname = hosname;
	}
	public String getLockstartdate() {
		return lockstartdate;
	}
	public void setLockstartdate(String lockstartdate) {
		this.lockstartdate = lockstartdate;
	}
	public String getFetchtime() {
		return fetchtime;
	}
	public void setFetchtime(String fetchtime) {
		this.fetchtime = fetchtime;
	}
	/**
	 * Overrides the parent accessor to use this class's hosno, so on this type the inherited
	 * private hosNo keeps its initial empty string and any getHosNo() call on an instance returns
	 * this field instead.
	 */
	@Override
	public String getHosNo() {
		return hosno;
	}
	@Override
	public void setHosNo(String hosno) {
		this.hosno = hosno;
	}
	
	public String getCheckCode() {
		return checkcode;
	}
	public void setCheckCode(String checkcode) {
		this.checkcode = checkcode;
	}	
}
