/*
 * Paged response listing all gift orders as GiftOrderEntity items, with a total page count.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.GiftOrderEntity;
import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼品订单响应实体
 */
public class GiftAllOrderResponse extends ResponseEntity{
	
	
	/**
	 * Package-private and initially empty.
	 */
	List<GiftOrderEntity> AllGiftOrder = new ArrayList<GiftOrderEntity>();
	
	public List<GiftOrderEntity> getAllGiftOrder() {
		return AllGiftOrder;
	}
	public void setAllGiftOrder(List<GiftOrderEntity> allGiftOrder) {
		AllGiftOrder = allGiftOrder;
	}
	
	
	/**
	 * Defaults to "0", so an unset count reads as zero pages.
	 */
	private String TotalPage = "0";

	public String getTotalPage() {
		return TotalPage;
	}


	public void setTotalPage(String totalPage) {
		TotalPage = totalPage;
	}

}
