/*
 * Response carrying a list of AdvertisementEntity items on top of the shared status fields.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.AdvertisementEntity;
import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告设定和自定义广告调用接口
 */
public class ADResponse extends ResponseEntity {
	
	/**
	 * Starts as an empty list, so the getter returns null only if a caller has set null.
	 */
	List<AdvertisementEntity> Advertisements = new ArrayList<AdvertisementEntity>();

	public List<AdvertisementEntity> getAdvertisements() {
		return Advertisements;
	}

	public void setAdvertisements(List<AdvertisementEntity> advertisements) {
		Advertisements = advertisements;
	}
	
}
