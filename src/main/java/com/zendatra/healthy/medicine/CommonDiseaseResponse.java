/*
 * Keeps the whole label list in one Name string that starts empty; nothing here splits it.
 */
package com.zendatra.healthy.medicine;

import com.zendatra.healthy.entity.base.ResponseEntity;

/**
 * 常见疾病标签, 以逗号分隔
 */
public class CommonDiseaseResponse extends ResponseEntity {
	private String Name = "";

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}
}
