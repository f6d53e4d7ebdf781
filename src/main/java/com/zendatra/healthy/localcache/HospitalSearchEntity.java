/*
 * Adds a long readTime to the hospital entity. It is the element type of HospitalSearchHistory's
 * list.
 */
package com.zendatra.healthy.localcache;

import com.zendatra.healthy.entity.HospitalEntity;

public class HospitalSearchEntity extends HospitalEntity {
	private long readTime;

	public long getReadTime() {
		return readTime;
	}

	public void setReadTime(long readTime) {
		this.readTime = readTime;
	}

}
