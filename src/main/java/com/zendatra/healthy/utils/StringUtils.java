/*
 * Small string helpers: an empty check, phone-number masking and date formatting.
 */
package com.zendatra.healthy.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * null 或 "" 为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 隐藏手机号中间四位: 138****5678
     */
    public static String getHidenPhoneNumber(String phone) {
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        // Keeps the first three characters and everything from index 7, so 13812345678 becomes
        // 138****5678. Longer input keeps its extra tail, and input shorter than 11 characters is
        // returned unchanged.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * 日期转为 yyyy-MM-dd
     */
    public static String getStringDate(Date date) {
        // A new formatter on each call keeps SimpleDateFormat, which holds mutable state, from
        // being shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
