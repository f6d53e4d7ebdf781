/*
 * Wraps a list of NormalSchEntity slots that starts as an empty ArrayList, so getSchedule is
 * non-null unless setSchedule(null) is called; the getter returns the live list.
 */
package com.zendatra.healthy.entity;

import com.zendatra.healthy.entity.base.Entity;

import java.util.ArrayList;
import java.util.List;

public class ScheduleEntity extends Entity{
	private List<NormalSchEntity> schedule = new ArrayList<NormalSchEntity>();

	public List<NormalSchEntity> getSchedule() {
		return schedule;
	}
	public void setSchedule(List<NormalSchEntity> schedule) {
		this.schedule = schedule;
	}	
}
