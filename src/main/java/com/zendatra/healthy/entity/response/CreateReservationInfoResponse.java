/*
 * Response to creating a reservation: a pay URL, the created ReservationInfoEntity and the
 * UserInfoEntityNew profile. Both objects are built up front, so their getters return non-null
 * values unless a setter is passed null.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.ReservationInfoEntity;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.base.ResponseEntity;

/**
 * 创建预约信息返回实体
 */
public class CreateReservationInfoResponse extends ResponseEntity{
	
	/**
	 * payUrl is package-private and starts empty.
	 */
	String payUrl ="";
	
	private ReservationInfoEntity ReservationInfo = new ReservationInfoEntity();
	
	private UserInfoEntityNew UserInfo = new UserInfoEntityNew();

	public String getPayUrl() {
		return payUrl;
	}

	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}

	public UserInfoEntityNew getUserInfo() {
		return UserInfo;
	}

	public void setUserInfo(UserInfoEntityNew userInfo) {
		UserInfo = userInfo;
	}

	public ReservationInfoEntity getReservationInfo() {
		return ReservationInfo;
	}

	public void setReservationInfo(ReservationInfoEntity reservationInfo) {
		ReservationInfo = reservationInfo;
	}

}
