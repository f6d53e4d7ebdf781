/*
 * Serializable holder for a list of department search entries, with a fixed serialVersionUID.
 */
package com.zendatra.healthy.localcache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DepartmentSearchHistory implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts as an empty list, never null by default. The setter stores the given list reference
	 * as is, so it can set null.
	 */
	private List<DepartmentSearchEntity> departmentHistory = new ArrayList<DepartmentSearchEntity>();

	public List<DepartmentSearchEntity> getDepartmentHistory() {
		return departmentHistory;
	}

	public void setDepartmentHistory(
			List<DepartmentSearchEntity> departmentHistory) {
		this.departmentHistory = departmentHistory;
	}
}
