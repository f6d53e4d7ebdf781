/*
 * Tests code points against fixed emoji ranges and removes matching code points from text. Both
 * the check and the filter share isEmojiCodePoint, and neither uses its Context parameter.
 */
package com.zendatra.healthy.utils;

import android.content.Context;

/**
 * 表情字符: 帖子内容不收表情, 发出前滤掉
 */
public class EmojiUtil {

	/**
	 * @param hexCodePoint 字符的十六进制 Unicode 编码
	 */
	public static boolean isEmoji(Context context, String hexCodePoint) {
		// Throws NumberFormatException when the argument is not hexadecimal.
		return isEmojiCodePoint(Integer.parseInt(hexCodePoint, 16));
	}

	private static boolean isEmojiCodePoint(int cp) {
		return (cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0xFE00 && cp <= 0xFE0F)
				|| cp == 0x200D || cp == 0x20E3;
	}

	public static String filterEmoji(Context context, String text) {
		StringBuilder sb = new StringBuilder();
		// Steps by code point rather than by char, so a surrogate pair is kept or dropped as a
		// whole; for example, U+1F600 spans two chars and i advances by 2.
		for (int i = 0; i < text.length();) {
			int cp = text.codePointAt(i);
			if (!isEmojiCodePoint(cp)) {
				sb.appendCodePoint(cp);
			}
			i += Character.charCount(cp);
		}
		return sb.toString();
	}

	/**
	 * 内容中没有表情, 原样显示
	 */
	public static CharSequence getEmoji(Context context, String text) {
		return text;
	}
}
