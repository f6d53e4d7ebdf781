/*
 * Reports whether external storage is mounted by comparing its state with MEDIA_MOUNTED, so a
 * read-only mount gives false.
 */
package com.zendatra.healthy.utils;

import android.os.Environment;

/**
 * SD卡工具类
 * 
 * 
 */
public class SDCardUtil {
	/**
	 * 检查是否存在SDCard
	 * 
	 * @return 是否已挂载SDCard
	 */
	public static boolean isSDCardExsited() {
		String status = Environment.getExternalStorageState();

		if (status.equals(Environment.MEDIA_MOUNTED)) { // 有存储的SDCard
			return true;
		} else {
			return false;
		}
	}
}
