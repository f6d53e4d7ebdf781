/*
 * Debounces clicks: isFastClick is true within 1000 ms of the last accepted click, and only
 * accepted clicks reset the timer. getInstance returns a new object on each call.
 */
package com.zendatra.healthy.utils;

import com.zendatra.healthy.log.Logger;

public class FastClick {
    private long lastClickTime;

    public static FastClick getInstance() {
        return new FastClick();
    }

    public synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        Logger.e("fast_click", "diff " + (time - lastClickTime));
        if (time - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public synchronized boolean notFastClick() {
        return !isFastClick();
    }
}
