/*
 * Response holding one MoodEntity, stored in the field MoodSign and exposed through getMoodEntity
 * and setMoodEntity.
 */
package com.zendatra.healthy.find.response;

import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.find.entity.MoodEntity;

/**
 * 当前心情
 *
 */
public class MoodResponse extends ResponseEntity {

	public MoodEntity getMoodEntity() {
		return MoodSign;
	}

	public void setMoodEntity(MoodEntity MoodSign) {
		this.MoodSign = MoodSign;
	}

	private MoodEntity MoodSign;
}
