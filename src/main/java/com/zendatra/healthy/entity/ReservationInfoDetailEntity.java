/*
 * Adds reservation details to the base reservation record: cancel flag, reserved date and time,
 * charge, doctor, department, state, hospital and building location. All fields are strings
 * starting empty. Its own reservCode sits next to the inherited reserveCode with separate
 * accessors, so setting one does not change the other; unlike DelegateAppointmentDetailEntity it
 * does not override the hosNo accessors, so the inherited ones apply.
 */
package com.zendatra.healthy.entity;

public class ReservationInfoDetailEntity extends ReservationInfoEntity{
	private String cancel = "";
	private String reservedDate = "";
	private String charge = "";
	private String docId = "";
	private String depName = "";
	private String reservedTime = "";
	private String docName = "";
	private String depId = "";
	/**
	 * state and cancel are free strings; no set of values or order of changes is enforced here.
	 */
	private String state = "";
	private String hosName = "";
	private String hosCode = "";
	private String reservCode = "";
	private String floorName = "";
	private String buildingName = "";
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
	 * getReservCode reads this class's field, not the inherited reserveCode returned by
	 * getReserveCode.
	 */
	public String getReservCode() {
		return reservCode;
	}
	public void setReservCode(String reservCode) {
		this.reservCode = reservCode;
	}
	public String getCancel() {
		return cancel;
	}
	public void setCancel(String cancel) {
		this.cancel = cancel;
	}
	public String getReservedDate() {
		return reservedDate;
	}
	public void setReservedDate(String reservedDate) {
		this.reservedDate = reservedDate;
	}
	public String getCharge() {
		return charge;
	}
	public void setCharge(String charge) {
		this.charge = charge;
	}
	public String getDocId() {
		return docId;
	}
	public void setDocId(String docId) {
		this.docId = docId;
	}
	public String getDepName() {
		return depName;
	}
	public void setDepName(String depName) {
		this.depName = depName;
	}
	public String getReservedTime() {
		return reservedTime;
	}
	public void setReservedTime(String reservedTime) {
		this.reservedTime = reservedTime;
	}
	public String getDocName() {
		return docName;
	}
	public void setDocName(String docName) {
		this.docName = docName;
	}
	public String getDepId() {
		return depId;
	}
	public void setDepId(String depId) {
		this.depId = depId;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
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
}
