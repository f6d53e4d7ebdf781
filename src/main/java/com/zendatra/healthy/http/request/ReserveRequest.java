/*
 * Sends an appointment-creation request to URLs.getCreatereservationtryreg(). Its parameters
 * combine the signed-in user's stored details with the chosen hospital, department, doctor and
 * schedule. Callers set a listener through the constructor or setResponseListener, build a map
 * with makeReserveParams or makeDelegationReserveParams, and pass it to sendRequest. T only types
 * the listener given to the constructor.
 */
package com.zendatra.healthy.http.request;

import android.content.Context;

import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.entity.response.CreateReservationInfoResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ReserveRequest <T> extends Request{
	private BaseRequest<CreateReservationInfoResponse> addAppointmentRequest = new BaseRequest<CreateReservationInfoResponse>(
			CreateReservationInfoResponse.class, URLs.getCreatereservationtryreg());

	public ReserveRequest(Context context) {
		super(context);

	}


	/**
	 * Forwarded to the single BaseRequest this object owns.
	 */
	public void setTimeout(int time) {
		addAppointmentRequest.setTimeout(time);
	}

	public ReserveRequest(Context context, BaseRequest.GsonResponseListener<T> listner) {
		super(context);

		setResponseListener(listner);
	}

	public void setResponseListener(BaseRequest.GsonResponseListener listner) {
		addAppointmentRequest.setOnResponse(listner);
	}

	/**
	 * cancel() is called before each post so that an earlier send from this object is dropped
	 * before the new one goes out.
	 */
	public void sendRequest(Map<String, String> param) {
		addAppointmentRequest.cancel();
		addAppointmentRequest.post(param);
	}


	public Map<String, String> makeReserveParams(String hosCode, String depId, String docId, String schCode,
			String CardNo, String CardPassword,String CheckCode) {
		Map<String, String> param = new HashMap<String, String>();
		// Identity fields are read through UserInfoManager with mContext, so the context given to
		// the constructor must reach the stored login.
		param.put("Telephone", UserInfoManager.getPhoneNumber(mContext));
		param.put("RealName", UserInfoManager.getRealName(mContext));
		param.put("IDCardNo", UserInfoManager.getIDCardNo(mContext));
		param.put("Password", UserInfoManager.getPassword(mContext));
		param.put("HosCode", hosCode);
		param.put("DepId", depId);
		param.put("DocId", docId);
		param.put("SchCode", schCode);
		// The three card fields are optional; when StringUtils.isEmpty reports them empty, they
		// are sent as an empty string.
		param.put("CardNo", StringUtils.isEmpty(CardNo) ? "" : CardNo);
		param.put("CardPassword", StringUtils.isEmpty(CardPassword) ? "" : CardPassword);
		param.put("CheckCode", StringUtils.isEmpty(CheckCode) ? "" : CheckCode);

		return param;
	}

	public Map<String, String> makeDelegationReserveParams(String hosCode, String depId, String docId, String schCode,
			String CardNo, String CardPassword,String CheckCode,String DelegateTime ,String ReservedTime ,String Price) {
		// Sends the same fields plus delegation time, reserved time and price; these three are put
		// as given, without empty-string substitution.
		Map<String, String> param = makeReserveParams(hosCode, depId, docId, schCode, CardNo, CardPassword, CheckCode);
		param.put("DelegateTime", DelegateTime);
		param.put("ReservedTime", ReservedTime);
		param.put("Price", Price);
		return param;
	}
	
	
}
