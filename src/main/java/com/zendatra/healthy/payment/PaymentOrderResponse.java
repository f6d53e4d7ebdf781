package com.zendatra.healthy.payment;

import com.zendatra.healthy.entity.base.ResponseEntity;

/**
 * 支付订单请求的返回 (PaymentOrderRequest)
 */
public class PaymentOrderResponse extends ResponseEntity {

}
