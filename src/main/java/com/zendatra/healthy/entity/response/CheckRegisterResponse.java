/*
 * Response with a single registration flag, kept as a String that stays empty until set; its
 * values are not interpreted here.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.base.ResponseEntity;

public class CheckRegisterResponse extends ResponseEntity{
	/**
	 * 是否已注册
	 */
	private String isRegistered  ="";

	public String getIsRegistered() {
		return isRegistered;
	}

	public void setIsRegistered(String isRegistered) {
		this.isRegistered = isRegistered;
	}

}
