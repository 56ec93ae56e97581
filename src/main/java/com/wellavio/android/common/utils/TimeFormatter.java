/*
 * String helpers around time and text: relative Chinese timestamps, a check for null-like strings,
 * URL decoding, a digit check and a same-day test against the device clock. Date text comes from
 * SimpleDateFormat in the default time zone.
 */
package com.wellavio.android.common.utils;

import android.text.TextUtils;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class TimeFormatter {
    protected static final DecimalFormat decimalFormat = new DecimalFormat("#0.0");

    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F',};
    /**
     * Anchored, so the whole string must be ASCII letters, digits or CJK ideographs in U+4E00 to
     * U+9FA5; the next two patterns are not anchored.
     */
    public static Pattern alnumChinesePattern = Pattern.compile("^[a-zA-Z0-9\\u4e00-\\u9fa5]+$");
    public static Pattern alnumPattern = Pattern.compile("[a-zA-Z0-9]+");
    public static Pattern chinesePattern = Pattern.compile("[\\u4e00-\\u9fa5]+");

    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * 转换url
     *
     * @param s
     * @return
     */
    public static String decodeUrlSafe(String s) {
        // Null, empty and "null" in any letter case give "" without decoding.
        if (isNullString(s)) {
            return "";
        }
        // The one-argument URLDecoder.decode turns "+" into a space and throws
        // IllegalArgumentException on a malformed % sequence.
        return URLDecoder.decode(s);
    }

    /**
     * 格式化时间
     *
     * @param time 时间戳毫秒数
     * @return
     */
    public static String formatRelativeTime(long time) {
        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTimeInMillis(time);
        Date date = new Date(time);
        String result = null;
        // 时间间隔
        long id = (System.currentTimeMillis() - time) / 1000;

        // A timestamp in the future gives a negative gap, so it also reads as 刚刚.
        if (id < 60) {
            result = "刚刚";
        } else if (id < 60 * 60) {
            // Integer division rounds down: 150 seconds gives 2分钟前.
            result = (id / 60) + "分钟前";
        } else if (id < 24 * 60 * 60) {
            result = (id / (60 * 60)) + "小时前";
        } else {

            // start of the day of the given time
            calendarNow.set(Calendar.HOUR_OF_DAY, 0);
            calendarNow.set(Calendar.MINUTE, 0);
            calendarNow.set(Calendar.SECOND, 0);
            calendarNow.set(Calendar.MILLISECOND, 0);
            // Midnight at the start of the given time's day, in the default time zone.
            long time2 = calendarNow.getTimeInMillis();

            id = (System.currentTimeMillis() - time2) / 1000;

            // This gap is measured from that midnight. At 10:00, a time yesterday at 09:00 (25 h
            // ago, 34 h after its midnight) shows 昨天 09:00, while two days back at 23:00 (58 h
            // after its midnight) shows month and day.
            if (id < 2 * 24 * 60 * 60) {
                result = "昨天 " + timeFormat.format(date);
            } else if (id < 365 * 24 * 60 * 60) {

                // Calendar.MONTH counts from zero, hence the + 1; Calendar.DATE is the day of the
                // month.
                result = (calendarNow.get(Calendar.MONTH) + 1) + "月"
                        + calendarNow.get(Calendar.DATE) + "日";
            } else {
                result = calendarNow.get(Calendar.YEAR) + "年"
                        + (calendarNow.get(Calendar.MONTH) + 1) + "月"
                        + calendarNow.get(Calendar.DATE) + "日";
            }
        }

        return result;
    }


    /**
     * 判断变量是否为字符串null
     *
     * @param s
     * @return
     */
    public static boolean isNullString(String s) {
        // Matches null, "" and "null" in any letter case, such as "NULL".
        return s == null
                || "".equals(s)
                || "null".equals(s)
                || (s.length() == 4 && s.toLowerCase().equals("null"));
    }

    public static boolean isNumeric(String str) {
        // This guard is needed because [0-9]* also matches the empty string.
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        Pattern pattern = Pattern.compile("[0-9]*");
        // Only ASCII digits count: "007" is true, while "-1" and "1.5" are false.
        return pattern.matcher(str).matches();

    }

    /**
     * 日期是否是同一天
     *
     * @param time
     * @return
     */
    public static boolean isToday(long time) {
        return isSameDay(time, "yyyy-MM-dd");
    }

    /**
     * Both instants are formatted with the same pattern in the default time zone, and equal
     * strings mean the same calendar day.
     */
    private static boolean isSameDay(long time, String format) {
        Date date = new Date(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        String targetDate = dateFormat.format(date);
        String currentDate = dateFormat.format(new Date());
        return targetDate.equals(currentDate);
    }
}
