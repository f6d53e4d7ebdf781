/*
 * Response reporting details of the most recent login: the IP, the equipment id, the equipment
 * model and the time. All four are Strings that start empty and are passed through unparsed, so
 * the time keeps whatever format the sender supplied.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.base.ResponseEntity;

public class CheckResponse extends ResponseEntity{
	/**
	 * 最近一次用戶登錄的ip
	 */
	private String LastLogIp = "";
	/**
	 * 最近一次用戶登錄的設備id
	 */
	private String LastEquipId = "";
	
	/**
	 * 最近一次用戶登錄的設置機型
	 */
	private String LastEquipInfo = "";
	
	/**
	 * 最近一次用戶登錄的登錄時間
	 */
	private String LastLogTime = "";
	
	public String getLastLogIp() {
		return LastLogIp;
	}

	public void setLastLogIp(String lastLogIp) {
		LastLogIp = lastLogIp;
	}

	public String getLastEquipId() {
		return LastEquipId;
	}

	public void setLastEquipId(String lastEquipId) {
		LastEquipId = lastEquipId;
	}

	public String getLastEquipInfo() {
		return LastEquipInfo;
	}

	public void setLastEquipInfo(String lastEquipInfo) {
		LastEquipInfo = lastEquipInfo;
	}

	public String getLastLogTime() {
		return LastLogTime;
	}

	public void setLastLogTime(String lastLogTime) {
		LastLogTime = lastLogTime;
	}


}
