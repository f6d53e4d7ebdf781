/*
 * Holds the local database file name and schema version as constants.
 */
package com.zendatra.healthy.db;

public class DBConfig {
	/* =============Version 1==================*/
	// 数据库Version 1
	public static final String DB_NAME = "hjk.db";
	// 数据库版本号
	public static final int DB_VERSION = 1;

}
