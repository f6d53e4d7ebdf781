/*
 * Response holding a list of MoodEntity for a mood timeline. The list starts empty rather than
 * null.
 */
package com.zendatra.healthy.find.response;

import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.find.entity.MoodEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 心情时间线
 *
 */
public class MoodTimeLineResponse extends ResponseEntity {

	public List<MoodEntity> getMoodSignList() {
		return MoodSignList;
	}

	public void setMoodSignList(List<MoodEntity> moodSignList) {
		MoodSignList = moodSignList;
	}

	/**
	 * Non-null until setMoodSignList is given null.
	 */
	private List<MoodEntity> MoodSignList = new ArrayList<MoodEntity>();
}
