/*
 * Every method here has an empty body, so all logging and file-saving calls compile and return
 * without output. ENABLE is false and no method reads it.
 */
package com.zendatra.healthy.log;

import android.content.Context;

/*
 * Log输出类
 */
public class Logger {
    private static final boolean ENABLE = false;

    public static void e(String tag, String msg) {
    }

    public static void e(String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
    }

    public static void d(String msg) {
    }

    public static void saveLogsToFile(Context mContext, String folderPath, String fileName, String content) {
    }

}
