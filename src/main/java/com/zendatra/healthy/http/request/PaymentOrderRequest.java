/*
 * Collects the fields of an appointment payment order into a map of string parameters keyed by the
 * names the payment endpoint expects. The fields cover amount, patient identity, hospital,
 * department, doctor and time slot. The BaseRequest for that endpoint is built as a field
 * initializer whenever an instance is created. The activity passed to the constructor is not kept.
 */
package com.zendatra.healthy.http.request;

import android.app.Activity;

import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.payment.PaymentOrderResponse;

import java.util.HashMap;
import java.util.Map;

public class PaymentOrderRequest {
	public PaymentOrderRequest(Activity activity){
	}
	// 请求支付订单信息
	private String URL_PaymentOrder = "http://203.0.113.10:7072/LoveHealthPayment/PaymentOrder";


	/**
	 * Field initializers run in declaration order, so URL_PaymentOrder is already assigned here;
	 * moving this above it would pass null.
	 */
	BaseRequest<PaymentOrderResponse> rq_pay_order = new BaseRequest<PaymentOrderResponse>(
			PaymentOrderResponse.class,
			URL_PaymentOrder);

	// 组装支付信息参数
	public void request_pay_order(String amount,// 支付金额
								  String patientAccount,//登录手机号
								  String patientName,// 就诊人名称
								  String patientIdType,// 就诊人证件类型
								  String patientIdNo,// 就诊人证件号码
								  String patientMobile,// 就诊人手机号
								  String reservedTime,// 预约时间
								  String hospitalCode,// 分院代码
								  String hospitalName,// 医院名称
								  String departmentID,// 预约科室id
								  String departmentName,// 预约科室名称
								  String doctorID,// 预约医生id
								  String doctorName,// 预约医生名称
								  String scheduleID,// 分时段号源id
								  String scheduleDate,// 分时段预约日期
								  String scheduleTime,// 分时段编号
								  String reservedType// 预约方式
	) {
		// Keys must match the server's names exactly; orderNote and merId always go out as empty
		// strings, and null arguments are stored as null values, which HashMap allows.
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderNote","");
		map.put("amount",amount);// 支付金额
		map.put("merId","");//商户ID
		map.put("patientAccount",patientAccount);//登录手机号
		map.put("patientName",patientName);//就诊人名字
		map.put("patientIdType",patientIdType);//就诊人证件类型
		map.put("patientIdNo",patientIdNo);//就诊人证件号码
		map.put("patientMobile",patientMobile);//就诊人手机号
		map.put("reservedTime",reservedTime);//预约时间
		map.put("hospitalCode",hospitalCode);// 分院代码
		map.put("hospitalName",hospitalName);// 医院名称
		map.put("departmentID",departmentID);//预约科室id
		map.put("departmentName",departmentName);//预约科室名称
		map.put("doctorID",doctorID);//预约医生id
		map.put("doctorName",doctorName);//预约医生名称
		map.put("scheduleID",scheduleID);//分时段号源id
		map.put("scheduleDate",scheduleDate);//分时段预约日期
		map.put("scheduleTime",scheduleTime);//分时段编号
		map.put("reservedType",reservedType);//预约方式
	}
}
