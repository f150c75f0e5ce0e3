package com.sg.drareto.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MyDateUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Turns a server time "yyyy-MM-dd HH:mm:ss" (GMT+8) into a friendly text: 刚刚, N分钟前, N小时前,
     * N天前 within a week, else its date "yyyy-MM-dd". Text that is not such a time is returned as is
     * (null gives "").
     */
    public static String chargeDateTime(String dateTime) {
        if (dateTime == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_TIME_FORMAT, Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone(Constants.DATE_TIMEZONE));
        Date date;
        try {
            date = format.parse(dateTime.trim());
        } catch (ParseException e) {
            return dateTime;
        }

        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 7 * DAY) {
            return diff / DAY + "天前";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        dateFormat.setTimeZone(TimeZone.getTimeZone(Constants.DATE_TIMEZONE));
        return dateFormat.format(date);
    }
}
