/*
 * Turns a past date into relative Chinese text, based on whole minutes elapsed.
 */
package com.zendatra.healthy.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 相对时间文字
 */
public class TimeUtil {

	/**
	 * 刚刚 / N分钟前 / N小时前 / N天前(7 天内) / yyyy-MM-dd
	 */
	public static String getDiffTime(Date date) {
		// Integer division rounds down: 150 minutes gives 2 hours and 1500 minutes gives 1 day. A
		// future date gives negative minutes and falls into the first case.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 60 * 24) {
			return minutes / 60 + "小时前";
		} else if (minutes < 60 * 24 * 7) {
			return minutes / (60 * 24) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}
}
