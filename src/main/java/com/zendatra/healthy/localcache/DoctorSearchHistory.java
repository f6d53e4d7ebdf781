/*
 * Serializable holder for a list of doctor search entries, with a fixed serialVersionUID.
 */
package com.zendatra.healthy.localcache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DoctorSearchHistory implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts empty; the setter keeps the caller's list object itself, not a copy.
	 */
	private List<DoctorSearchEntity> doctorHistory = new ArrayList<DoctorSearchEntity>();

	public List<DoctorSearchEntity> getDoctorHistory() {
		return doctorHistory;
	}

	public void setDoctorHistory(List<DoctorSearchEntity> doctorHistory) {
		this.doctorHistory = doctorHistory;
	}
}
