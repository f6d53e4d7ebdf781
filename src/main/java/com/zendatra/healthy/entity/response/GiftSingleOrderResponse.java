/*
 * Response for a single gift order, still carried as a list of GiftOrderEntity items that starts
 * empty, so callers read its elements rather than a lone object.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.GiftOrderEntity;
import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼品订单响应实体
 */
public class GiftSingleOrderResponse extends ResponseEntity{
	
	List<GiftOrderEntity> SingleGiftOrder = new ArrayList<GiftOrderEntity>();
	
	public List<GiftOrderEntity> getSingleGiftOrder() {
		return SingleGiftOrder;
	}
	public void setSingleGiftOrder(List<GiftOrderEntity> singleGiftOrder) {
		SingleGiftOrder = singleGiftOrder;
	}
}
