/*
 * Response with action type, action URL, end timer, ID, URL and IsOpen values. All are Strings
 * with no default, so each getter returns null until its setter runs.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.base.ResponseEntity;

public class BlinkScreenResponse extends ResponseEntity{
	String ActionType;
	String ActionURL;
	String EndTimer;
	public String getEndTimer() {
		return EndTimer;
	}

	public void setEndTimer(String endTimer) {
		EndTimer = endTimer;
	}

	public String getActionType() {
		return ActionType;
	}

	public void setActionType(String actionType) {
		ActionType = actionType;
	}

	public String getActionURL() {
		return ActionURL;
	}

	public void setActionURL(String actionURL) {
		ActionURL = actionURL;
	}

	/**
	 * These fields are package-private, so classes in this package can also set them directly.
	 */
	String  ID;
	String URL;
	String IsOpen;
	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

	public String getIsOpen() {
		return IsOpen;
	}

	public void setIsOpen(String isOpen) {
		IsOpen = isOpen;
	}

}
