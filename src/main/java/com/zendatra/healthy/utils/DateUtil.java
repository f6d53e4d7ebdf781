/*
 * Turns yyyy-MM-dd strings and dates into Chinese labels: relative words for today and the next or
 * previous two days, week-day names, and day-then-month text. Both relative methods also
 * round-trip the current time through the same formatter to cut it to midnight, so the day
 * difference is counted between two midnights. Parse failures yield an empty string, or null for
 * getBinkDate.
 */
package com.zendatra.healthy.utils;

import com.zendatra.healthy.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    static String[] str = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    static String[] monthStr = new String[]{"一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月"};

    /**
     * Index 0 is Sunday and 6 is Saturday; any index outside 0–6 throws.
     */
    public static String getWeekDay(int week_day) {
        return str[week_day];
    }

    public static String getWeekDay(String workDate) {
        Date d2 = new Date();
        Date d1;
        try {
            d1 = sdf.parse(workDate);
            String date_str = sdf.format(d2);
            // Formatting and reparsing drops today's time of day, so a workDate equal to today
            // gives a difference of 0.
            d2 = sdf.parse(date_str);
            long diffDays = ((d1.getTime() - d2.getTime()) / 1000 / 60 / 60 / 24);
            if (diffDays == 0) {
                return "今天";
            } else if (diffDays == 1) {
                return "明天";
            } else if (diffDays == 2) {
                return "后天";
            }

        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }


        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d1);


        // DAY_OF_WEEK starts at 1 for Sunday, so subtracting 1 matches the str index; past dates
        // and dates three or more days ahead land here.
        int week_day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        Logger.e("week_day " + week_day);

        return getWeekDay(week_day);
    }

    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat sdf_mm_dd = new SimpleDateFormat("MM-dd");
    private static SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static Date getBinkDate(String time) {
        Date date = null;
        try {
            date = sdf1.parse(time);
        } catch (ParseException e) {
        }
        return date;
    }

    public static String dateToStr(Date date) {
        String s = "";
        if (date == null) {

        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            s = formatter.format(date);
        }
        return s;
    }

    public static String getDayOfYear() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        // Returns the first day of the current year.
        c.set(Calendar.DAY_OF_YEAR, 1);
        String date = formatter.format(c.getTime());
        return date;
    }

    public static String getTimeLineStr(String date) {
        Date d2 = new Date();
        String s = "";
        try {
            Date d1 = sdf.parse(date);
            String date_str = sdf.format(d2);
            d2 = sdf.parse(date_str);
            // The subtraction is reversed here, so earlier dates count as positive; a date two
            // days before today gives 2 and "前天".
            long diffDays = ((d2.getTime() - d1.getTime()) / 1000 / 60 / 60 / 24);
            if (diffDays == 0) {
                s = "今天";
            } else if (diffDays == 1) {
                s = "昨天";
            } else if (diffDays == 2) {
                s = "前天";
            } else {
                s = getDateStr(d1);
            }

        } catch (ParseException e) {

            e.printStackTrace();

        }
        return s;
    }

    private static String getDateStr(Date d) {
        String s = "";
        String[] d_strArry = sdf_mm_dd.format(d).split("-");
        s += d_strArry[1] + " ";
        // The day comes first, then the month name: month "03" becomes index 2, "三月".
        s += monthStr[Integer.valueOf(d_strArry[0]) - 1];
        return s;
    }


}
