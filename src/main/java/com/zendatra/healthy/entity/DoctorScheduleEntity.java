/*
 * Describes one schedule slot of a doctor: schedule code, work date and time, charge, state,
 * reservation type, department and hospital, a hospital flag, and whether and when it can be
 * reserved or delegated. All fourteen fields are strings initialized to empty, so an unset value
 * reads as "" rather than null. Unlike NormalSchEntity it does not extend Entity but implements
 * Serializable directly, so instances can go through Java object streams; its String fields are
 * all serializable.
 */
package com.zendatra.healthy.entity;

import java.io.Serializable;

public class DoctorScheduleEntity implements Serializable{
	private String schCode = "";
	private String workDate = "";
	private String charge = "";
	private String schState = "";
	private String docId = "";
	private String reserveType = "";
	private String depId = "";
	private String hosName = "";
	private String workTime = "";
	private String hosCode = "";
	private String hosFlag = "";
	/**
	 * canDelegate and canReservate are flag strings; the class stores them unchecked and does not
	 * relate them to schState or delegateDate.
	 */
	private String canDelegate = "";
	private String canReservate = "";
	private String delegateDate = "";
	
	public String getDelegateDate() {
		return delegateDate;
	}
	public void setDelegateDate(String delegateDate) {
		this.delegateDate = delegateDate;
	}
	public String getSchCode() {
		return schCode;
	}
	public void setSchCode(String schCode) {
		this.schCode = schCode;
	}
	public String getWorkDate() {
		return workDate;
	}
	public void setWorkDate(String workDate) {
		this.workDate = workDate;
	}
	public String getCharge() {
		return charge;
	}
	public void setCharge(String charge) {
		this.charge = charge;
	}
	public String getSchState() {
		return schState;
	}
	public void setSchState(String schState) {
		this.schState = schState;
	}
	public String getDocId() {
		return docId;
	}
	public void setDocId(String docId) {
		this.docId = docId;
	}
	public String getReserveType() {
		return reserveType;
	}
	public void setReserveType(String reserveType) {
		this.reserveType = reserveType;
	}
	public String getDepId() {
		return depId;
	}
	public void setDepId(String depId) {
		this.depId = depId;
	}
	public String getHosName() {
		return hosName;
	}
	public void setHosName(String hosName) {
		this.hosName = hosName;
	}
	public String getWorkTime() {
		return workTime;
	}
	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}
	public String getHosCode() {
		return hosCode;
	}
	public void setHosCode(String hosCode) {
		this.hosCode = hosCode;
	}
	public String getCanDelegate() {
		return canDelegate;
	}
	public void setCanDelegate(String canDelegate) {
		this.canDelegate = canDelegate;
	}
	public String getCanReservate() {
		return canReservate;
	}
	public void setCanReservate(String canReservate) {
		this.canReservate = canReservate;
	}
	public String getHosFlag() {
		return hosFlag;
	}
	public void setHosFlag(String hosFlag) {
		this.hosFlag = hosFlag;
	}
}
