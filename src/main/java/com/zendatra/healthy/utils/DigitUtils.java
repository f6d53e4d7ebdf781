/*
 * Reports whether a string contains any digit; an empty string gives false and null throws.
 */
package com.zendatra.healthy.utils;

public class DigitUtils {

    public static boolean hasNumeric(String str) {
        for (int i = str.length(); --i >= 0; ) {
            if (Character.isDigit(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
