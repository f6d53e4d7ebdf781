/*
 * Adds a long readTime to the doctor entity. It is the element type of DoctorSearchHistory's list.
 */
package com.zendatra.healthy.localcache;

import com.zendatra.healthy.entity.DoctorEntity;

public class DoctorSearchEntity extends DoctorEntity {
	private long readTime;

	public long getReadTime() {
		return readTime;
	}

	public void setReadTime(long readTime) {
		this.readTime = readTime;
	}
}
