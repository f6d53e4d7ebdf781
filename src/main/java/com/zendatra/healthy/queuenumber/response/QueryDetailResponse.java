/*
 * Response holding a person's sex and real name, a list of QueryEntity queue records and a numeric
 * time, built on the shared ResponseEntity base.
 */
package com.zendatra.healthy.queuenumber.response;

import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.queuenumber.entity.QueryEntity;

import java.util.ArrayList;

public class QueryDetailResponse extends ResponseEntity {


	 String Sex = "";
	 /**
	  * Starts as an empty list, so getQueues returns null only if setQueues was given null.
	  */
	 ArrayList<QueryEntity> Queues = new ArrayList<>();
	 String RealName = "";

	long time = 0;

	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public ArrayList<QueryEntity> getQueues() {
		return Queues;
	}

	public void setQueues(ArrayList<QueryEntity> queues) {
		Queues = queues;
	}

	public String getRealName() {
		return RealName;
	}

	public void setRealName(String realName) {
		RealName = realName;
	}
}
