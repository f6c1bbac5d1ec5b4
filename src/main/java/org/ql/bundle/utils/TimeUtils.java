package org.ql.bundle.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static long getNowTimeMills() {
        return System.currentTimeMillis();
    }

    /**
     * The time in DEFAULT_PATTERN.
     */
    public static String millis2String(long millis) {
        return new SimpleDateFormat(DEFAULT_PATTERN, Locale.getDefault()).format(new Date(millis));
    }

    public static String getNowTimeString() {
        return millis2String(getNowTimeMills());
    }

    public static String date2String(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * (time0 - time1) in the given unit of milliseconds (1000 = seconds), both read in
     * DEFAULT_PATTERN. Signed: positive when time0 is later. A time that cannot be read counts as
     * -1 ms.
     */
    public static long getTimeSpan(String time0, String time1, int unit) {
        return (string2Millis(time0) - string2Millis(time1)) / unit;
    }

    private static long string2Millis(String time) {
        if (time == null) {
            return -1;
        }
        try {
            return new SimpleDateFormat(DEFAULT_PATTERN, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
