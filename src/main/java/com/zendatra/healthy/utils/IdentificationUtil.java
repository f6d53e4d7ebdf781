/*
 * Reads an 18-character ID number: the sex comes from the character at index 16 and the age in
 * whole years from the birth date at indexes 6–13.
 */
package com.zendatra.healthy.utils;

import android.util.Log;

import java.util.Calendar;

public class IdentificationUtil {
    public static boolean isMale(String id) {//     true：男
        Log.d("IdentificationUtil", " " + id.charAt(15));
        Log.d("IdentificationUtil", " " + id.charAt(16));
        Log.d("IdentificationUtil", " " + id.charAt(17));
        // id needs at least 18 characters, or the logging throws. An odd digit at index 16
        // returns true.
        return "13579".indexOf(id.charAt(16)) >= 0;
    }

    public static int getFullYear(String id) {
        // Non-numeric or too-short input throws from substring or Integer.valueOf.
        int birth_year = Integer.valueOf(id.substring(6, 10));
        int birth_month = Integer.valueOf(id.substring(10, 12));
        int birth_day = Integer.valueOf(id.substring(12, 14));

        Log.d("IdentificationUtil", "birth " + birth_year + "," + birth_month + "," + birth_day);


        Calendar calendar = Calendar.getInstance();
        Log.d("IdentificationUtil", "now " + calendar.get(Calendar.YEAR) + "," + calendar.get(Calendar.MONTH) + "," + calendar.get(Calendar.DAY_OF_MONTH));
        int diffYear = calendar.get(Calendar.YEAR) - birth_year;
        // Calendar.MONTH counts from 0, hence the +1 before comparing with the ID's 1-based month.
        int diffMonth = calendar.get(Calendar.MONTH) + 1 - birth_month;
        int diffDay = calendar.get(Calendar.DAY_OF_MONTH) - birth_day;
        // A birthday not yet reached this year takes one off: a year difference of 30 with the
        // birth month still ahead gives 29.
        if (diffMonth < 0) {
            diffYear--;
        } else {
            if (diffMonth == 0 && diffDay < 0) {
                diffYear--;
            }
        }
        return diffYear;
    }
}
