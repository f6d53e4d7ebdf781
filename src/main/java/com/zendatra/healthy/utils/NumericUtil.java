/*
 * Rounds a double half-up to a given count of decimal places through BigDecimal.
 */
package com.zendatra.healthy.utils;

import java.math.BigDecimal;

public class NumericUtil {
	/**
	 * 保留小数点n位
	 */
	public static double RoundingDouble(double f, int accuracy) {
		// valueOf uses the double's string form, so 2.675 with accuracy 2 gives 2.68.
		BigDecimal b = BigDecimal.valueOf(f);
		double f1 = b.setScale(accuracy, BigDecimal.ROUND_HALF_UP).doubleValue();
		return f1;
	}
}
