/*
 * Serializable holder for a list of hospital search entries, with a fixed serialVersionUID.
 */
package com.zendatra.healthy.localcache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HospitalSearchHistory implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts empty; the setter swaps in the caller's list reference, so later changes to that list
	 * show here.
	 */
	private List<HospitalSearchEntity> hospitalHistory = new ArrayList<HospitalSearchEntity>();

	public List<HospitalSearchEntity> getHospitalHistory() {
		return hospitalHistory;
	}

	public void setHospitalHistory(List<HospitalSearchEntity> hospitalHistory) {
		this.hospitalHistory = hospitalHistory;
	}
}
