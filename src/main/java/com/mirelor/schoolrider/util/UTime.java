/*
 * Date helpers built on SimpleDateFormat and Calendar, using the device's default time zone.
 * millisToStringDate formats epoch milliseconds, and getDateBefore steps back a number of calendar
 * days. getTimeDown parses a "yyyy-MM-dd HH:mm:ss" string and uses the elapsed time together with
 * calculateDayStatus and isSameYear to produce a relative label.
 */
package com.mirelor.schoolrider.util;

import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 描述：常用时间格式化相关方法
 */
public class UTime {

    /**
     * 60 000 ms per minute, 3 600 000 per hour and 86 400 000 per day.
     */
    public final static long ONE_MINUTE_MILLIS = 60 * 1000;
    public final static long ONE_HOUR_MILLIS = 60 * ONE_MINUTE_MILLIS;
    public final static long ONE_DAY_MILLIS = 24 * ONE_HOUR_MILLIS;
    public static final String FORMAT_DATE = "yyyy-MM-dd";

    /**
     * 得到指定天数以前的Date
     */
    public static Date getDateBefore(int day) {
        Date date = new Date();
        Calendar now = Calendar.getInstance();
        now.setTime(date);
        // Calendar is lenient by default, so a negative day rolls into the previous month. For
        // example, the 3rd minus 7 gives -4, which becomes the 27th of a preceding 31-day month.
        now.set(Calendar.DATE, now.get(Calendar.DATE) - day);
        date = now.getTime();
        return date;
    }


    public static String millisToStringDate(long timeMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date mDate = new Date(timeMillis);
        return format.format(mDate);
    }

    public static String millisToStringDate(long timeMillis,String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date mDate = new Date(timeMillis);
        return format.format(mDate);
    }

    public static String getTimeDown(String curTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = null;
        try {
            curDate = format.parse(curTime);
        } catch (ParseException e) {
            e.printStackTrace();
            // Unparseable input yields an empty string rather than a label.
            return "";
        }

        Date now = new Date();

        // Elapsed milliseconds. This is negative for a future time, which then falls into the
        // first branch and reads "刚刚".
        long time = now.getTime() - curDate.getTime();
        int dayStatus = calculateDayStatus(curDate, now);
        String timeStr = null;
        // The checks run in order and the first match wins. For example, 25 minutes elapsed gives
        // 25 60 000 / 60 000 = "25分钟前", and 3 hours on the same day gives "3小时前".
        if (time <= 10 * ONE_MINUTE_MILLIS) {//十分钟内
            timeStr = "刚刚";
        } else if (time < ONE_HOUR_MILLIS) {

            timeStr = time / ONE_MINUTE_MILLIS + "分钟前";

        } else if (dayStatus == 0) {//今天
            timeStr = time / ONE_HOUR_MILLIS + "小时前";

        } else if (dayStatus == -1) {//昨天
            // dayStatus is -1 when curDate falls on the previous day of the year, and the label
            // keeps only its hour and minute.
            timeStr = "昨天" + DateFormat.format("HH:mm", curDate);

        } else if (isSameYear(curDate, now) && dayStatus < -1) {//同一年
            // An earlier day in the same year shows month and day. Anything else, including a
            // different year, shows year and month.
            timeStr = DateFormat.format("MM-dd", curDate).toString();

        } else {
            timeStr = DateFormat.format("yyyy-MM", curDate).toString();
        }

        return timeStr;
    }

    /**
     * 计算两个日期在各自年份中的天数之差
     *
     * @param date1 当前时间
     * @param date2 参照时间
     * @return 相差的天数
     */
    public static int calculateDayStatus(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        // Only day-of-year is compared, so the year is ignored. For example, day 100 against day
        // 102 gives -2, and a negative value means date1 is earlier in its year.
        return cal1.get(Calendar.DAY_OF_YEAR) - cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 判断是否是同一年
     *
     * @param date1 当前时间
     * @param date2 参照时间
     * @return true if the same year
     */
    public static boolean isSameYear(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }


}
