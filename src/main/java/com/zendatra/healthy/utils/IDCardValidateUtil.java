/*
 * Checks a resident ID number in a fixed order: length, digits, birth date, region prefix, then
 * the check character for 18-character numbers. It returns the message for the first rule broken.
 * For 15-digit numbers, 19 is put before the two-digit birth year, and there is no check
 * character.
 */
package com.zendatra.healthy.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 身份证号校验(GB 11643): 长度、数字、地区码、出生日期、校验位
 */
public class IDCardValidateUtil {
	private static final List<String> PROVINCES = Arrays.asList("11", "12", "13", "14", "15", "21", "22", "23",
			"31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54",
			"61", "62", "63", "64", "65", "71", "81", "82", "91");
	/**
	 * One weight for each of the first 17 digits; the weighted sum mod 11 indexes CHECK_CODES.
	 */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * @return 有效时为 "", 否则为原因
	 */
	public static String IDCardValidate(String id) {
		if (id == null || (id.length() != 15 && id.length() != 18)) {
			return "身份证号码长度应该为15位或18位。";
		}
		String body = id.length() == 18 ? id.substring(0, 17) : id;
		// In an 18-character number the last character may be X, so only the first 17 must be
		// digits.
		if (!body.matches("\\d+")) {
			return "身份证15位号码都应为数字 ; 18位号码除最后一位外，都应为数字。";
		}
		String birth = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects dates such as 19990230 instead of rolling them into March.
		format.setLenient(false);
		try {
			Date date = format.parse(birth);
			if (date.after(new Date()) || Integer.parseInt(birth.substring(0, 4)) < 1900) {
				return "身份证生日不在有效范围。";
			}
		} catch (ParseException e) {
			return "身份证生日无效。";
		}
		if (!PROVINCES.contains(id.substring(0, 2))) {
			return "身份证地区编码错误。";
		}
		if (id.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (id.charAt(i) - '0') * WEIGHTS[i];
			}
			// For example, a sum of 145 gives 145 % 11 = 2, so the last character must be X; a
			// lowercase x also passes through toUpperCase.
			if (Character.toUpperCase(id.charAt(17)) != CHECK_CODES.charAt(sum % 11)) {
				return "身份证无效，不是合法的身份证号码";
			}
		}
		return "";
	}
}
