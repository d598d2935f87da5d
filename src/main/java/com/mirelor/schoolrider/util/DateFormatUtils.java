package com.mirelor.schoolrider.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化工具类. Dates are "yyyy-MM-dd", date-times "yyyy-MM-dd HH:mm:ss" (the server's form).
 */
public class DateFormatUtils {

    private static final String DATE_FORMAT_PATTERN_YMD = "yyyy-MM-dd";
    private static final String DATE_FORMAT_PATTERN_YMD_HMS = "yyyy-MM-dd HH:mm:ss";

    private DateFormatUtils() {
        /*不能实例化*/
    }

    /**
     * Formats epoch millis as "yyyy-MM-dd", or "yyyy-MM-dd HH:mm:ss" when isPreciseTime.
     */
    public static String long2Str(long millis, boolean isPreciseTime) {
        return newFormat(isPreciseTime).format(new Date(millis));
    }

    /**
     * Parses "yyyy-MM-dd" (or "yyyy-MM-dd HH:mm:ss" when isPreciseTime) to epoch millis. Never
     * throws: null, empty or unparseable text gives 0.
     */
    public static long str2Long(String date, boolean isPreciseTime) {
        if (date == null || date.trim().length() == 0) {
            return 0;
        }
        try {
            return newFormat(isPreciseTime).parse(date.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The first day of the current month, "yyyy-MM-dd".
     */
    public static String getFirstDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return newFormat(false).format(calendar.getTime());
    }

    /**
     * The last day of the current month, "yyyy-MM-dd".
     */
    public static String getLastDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return newFormat(false).format(calendar.getTime());
    }

    /**
     * True iff day ("yyyy-MM-dd") is today's calendar date.
     *
     * @throws ParseException when day is not a "yyyy-MM-dd" date
     */
    public static boolean IsToday(String day) throws ParseException {
        Calendar pre = Calendar.getInstance();
        pre.setTime(newFormat(false).parse(day.trim()));
        Calendar now = Calendar.getInstance();
        return pre.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && pre.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * A new formatter each time, because SimpleDateFormat is not thread-safe.
     */
    private static SimpleDateFormat newFormat(boolean isPreciseTime) {
        return new SimpleDateFormat(isPreciseTime ? DATE_FORMAT_PATTERN_YMD_HMS : DATE_FORMAT_PATTERN_YMD, Locale.CHINA);
    }
}
