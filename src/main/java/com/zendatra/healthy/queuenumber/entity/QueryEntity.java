/*
 * Holds the fields of one queue record as strings, plus a numeric time. Each string starts empty
 * and the time starts at 0. Plain getters and setters store and return values with no checks, so a
 * field stays at its default until its setter is called.
 */
package com.zendatra.healthy.queuenumber.entity;

import com.zendatra.healthy.entity.base.Entity;

public class QueryEntity extends Entity {

	String WaitingResNum= "";;
	String ResDate= "";
	String CurState= "";
	String DepName= "";
	String DocName= "";
	String ResPlace= "";
	String FinishResNum= "";
	String NotRegNum= "";
	String ResOrder= "";
	String ResType= "";
	/**
	 * Unlike the string fields this is a primitive, so it can never be null; it stays 0 until
	 * setTime is called.
	 */
	long time = 0;
	public String getWaitingResNum() {
		return WaitingResNum;
	}
	public void setWaitingResNum(String waitingResNum) {
		WaitingResNum = waitingResNum;
	}
	public String getResDate() {
		return ResDate;
	}
	public void setResDate(String resDate) {
		ResDate = resDate;
	}
	public String getCurState() {
		return CurState;
	}
	public void setCurState(String curState) {
		CurState = curState;
	}
	public String getDepName() {
		return DepName;
	}
	public void setDepName(String depName) {
		DepName = depName;
	}
	public String getDocName() {
		return DocName;
	}
	public void setDocName(String docName) {
		DocName = docName;
	}
	public String getResPlace() {
		return ResPlace;
	}
	public void setResPlace(String resPlace) {
		ResPlace = resPlace;
	}
	public String getFinishResNum() {
		return FinishResNum;
	}
	public void setFinishResNum(String finishResNum) {
		FinishResNum = finishResNum;
	}
	public String getNotRegNum() {
		return NotRegNum;
	}
	public void setNotRegNum(String notRegNum) {
		NotRegNum = notRegNum;
	}
	public String getResOrder() {
		return ResOrder;
	}
	public void setResOrder(String resOrder) {
		ResOrder = resOrder;
	}
	public String getResType() {
		return ResType;
	}
	public void setResType(String resType) {
		ResType = resType;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
}
