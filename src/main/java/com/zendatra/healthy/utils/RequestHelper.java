/*
 * Records per-key request times in the private "request_last_time" preferences and decides whether
 * cached data is stale. updateLastRequestTime writes the current epoch millis, and
 * clearLastRequestTime removes a key. needRequestFromNetWork compares the stored time against a
 * threshold in seconds.
 */
package com.zendatra.healthy.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendatra.healthy.log.Logger;

import java.util.Date;

/**
 * 请求时间辅助类，主要记录上次请求的时间或清除，另外根据参考传过来的时间参数判断是否时间已经过期
 * 
 * 
 */
public class RequestHelper {

    /**
     * 判断请求是否超过过期时间，如大于则可以从网络请求，如小于则依赖缓存或本地数据
     * 
     * @param context 上下文
     * @param reqeustName 请求的key
     * @param diffTime 是否过期的时间差值，到当前系统时间大于此时间差则说明需要从网络服务器请求，多少秒
     * @return 是否需要从网络请求
     */
    public static boolean needRequestFromNetWork(Context context, String reqeustName, long diffTime) {
        boolean needRequest = false;
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                "request_last_time", Context.MODE_PRIVATE);
        // -1 marks a key that was never saved or was cleared, and it always forces a network
        // request.
        Long last_request_time = mSharedPreferences.getLong(reqeustName, -1);
        if (last_request_time != -1) {
            Date current = new Date();
            // Millis are cut to whole seconds before comparing. For example, a time stored 10,000
            // ms ago with diffTime 10 gives diffNow 10, which is not greater, so no request yet.
            long diffNow = (current.getTime() - last_request_time) / 1000;
            Logger.e("RQ_PROXY", reqeustName + " diffNow " + diffNow + " diffTime " + diffTime);
            if (diffNow > diffTime) {
                needRequest = true;
                Logger.e("RQ_PROXY", reqeustName + " out of time");
            }
        } else {
            // no found need request progress
            Logger.e("RQ_PROXY", reqeustName + " not found key");
            needRequest = true;
        }
        return needRequest;
    }

    public void updateLastRequestTime(Context context, String reqeustName) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                "request_last_time", Context.MODE_PRIVATE);
        Date current = new Date();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // commit writes synchronously, so a following needRequestFromNetWork sees the new time.
        editor.putLong(reqeustName, current.getTime()).commit();
        editor.commit();
    }

    public void clearLastRequestTime(Context context, String reqeustName) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                "request_last_time", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(reqeustName);
        editor.commit();
    }

}
