package com.lanravio.sevenlover.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Server times come as "yyyy-MM-dd HH:mm:ss" (or just "yyyy-MM-dd").
 */
public class DateUtil {

    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String DAY_PATTERN = "yyyy-MM-dd";

    /**
     * null when value is null or does not match pattern.
     */
    public static Date parse(String value, String pattern) {
        if (value == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    private static Date parseServerTime(String time) {
        Date date = parse(time, TIME_PATTERN);
        return date != null ? date : parse(time, DAY_PATTERN);
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * The calendar's day as "yyyy-MM-dd".
     */
    public static String formart(Calendar calendar) {
        return format(calendar.getTime(), DAY_PATTERN);
    }

    /**
     * A server time cut to its day, "yyyy-MM-dd"; an unreadable time is given back as it is.
     */
    public static String getTimeEndWithDayFormat(String time) {
        Date date = parseServerTime(time);
        if (date == null) {
            return time == null ? "" : time;
        }
        return format(date, DAY_PATTERN);
    }

    /**
     * A server time in milliseconds, 0 when it cannot be read.
     */
    public static long getTimeMillis(String time) {
        Date date = parseServerTime(time);
        return date != null ? date.getTime() : 0;
    }

    public static boolean isSameDay(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }

    public static int getDayOfMOnth(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 0 for January.
     */
    public static int getMonth(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.MONTH);
    }

    private static boolean isYesterday(Date date) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        return day.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR);
    }

    private static boolean isThisYear(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        return day.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Conversation list: "HH:mm" today, "昨天" yesterday, "MM-dd" this year, else "yyyy-MM-dd".
     */
    public static String parseTimeForRecentList(Date date) {
        if (isSameDay(date.getTime())) {
            return format(date, "HH:mm");
        } else if (isYesterday(date)) {
            return "昨天";
        } else if (isThisYear(date)) {
            return format(date, "MM-dd");
        }
        return format(date, DAY_PATTERN);
    }

    /**
     * Chat screen: "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" this year, else
     * "yyyy-MM-dd HH:mm".
     */
    public static String parseTimeForCurrentChat(Date date) {
        if (isSameDay(date.getTime())) {
            return format(date, "HH:mm");
        } else if (isYesterday(date)) {
            return format(date, "昨天 HH:mm");
        } else if (isThisYear(date)) {
            return format(date, "MM-dd HH:mm");
        }
        return format(date, "yyyy-MM-dd HH:mm");
    }
}
