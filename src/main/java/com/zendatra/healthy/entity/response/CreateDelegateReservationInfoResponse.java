package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.base.ResponseEntity;

/**
 * 创建预约信息返回实体
 */

public class CreateDelegateReservationInfoResponse extends ResponseEntity {
	
}
