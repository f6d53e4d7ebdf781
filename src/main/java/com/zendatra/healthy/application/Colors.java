package com.zendatra.healthy.application;

/**
 * 代码中使用的颜色
 */
public class Colors {
	/**
	 * 主色 #43cd80
	 */
	public static final int C_Main = 0xff43cd80;
	/**
	 * 正文 #333333
	 */
	public static final int C_3 = 0xff333333;
}
