/*
 * Adds a long readTime to the department entity. It is the element type of
 * DepartmentSearchHistory's list.
 */
package com.zendatra.healthy.localcache;

import com.zendatra.healthy.entity.DepartmentEntity;

public class DepartmentSearchEntity extends DepartmentEntity {
	private long readTime;

	public long getReadTime() {
		return readTime;
	}

	public void setReadTime(long readTime) {
		this.readTime = readTime;
	}
}
