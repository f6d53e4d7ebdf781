/*
 * Maps an order status code to its display label and text color, with codes 0 to 4 handled
 * explicitly and any other code falling back to a generic label.
 */
package com.zendatra.healthy.minescorecoin.utils;

import android.graphics.Color;

public class GiftOrderStatus {
	public static String getStatusStr(int status) {
		String str=null;
		switch (status) {
		case 0:
			str="进行中";
			break;
		case 1:
			str="处理中";
			break;
		case 2:
			str="交易失败";
			break;
		case 3:
			str="已发货";
			break;
		case 4:
			str="交易完成";
			break;
		default:
			str="未知状态";
			break;
		}
		return str;		
	}
	
	/**
	 * Codes 0 and 1 share one color and codes 3 and 4 share another. Any unknown code reuses the
	 * color of code 2. Color.parseColor runs on every call rather than being cached.
	 */
	public static int getStatusTextColor(int status){
		int textC;
		switch (status) {
		case 0:
			textC=Color.parseColor("#40c768");
			break;
		case 1:
			textC=Color.parseColor("#40c768");
			break;
		case 2:
			textC=Color.parseColor("#FF0000");
			break;
		case 3:
			textC=Color.parseColor("#e99d5f");
			break;
		case 4:
			textC=Color.parseColor("#e99d5f");
			break;
		default:
			textC=Color.parseColor("#FF0000");
			break;
		}
		return textC;
		
	}
}
