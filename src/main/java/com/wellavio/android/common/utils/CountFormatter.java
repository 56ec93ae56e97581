/*
 * Turns counts into short display strings with unit letters, where w marks a division by 10000 and
 * e a division by 100000000, and formats millisecond durations as clock text. formatCount and
 * formatLongCount both divide with BigDecimal so the quotient is exact, then round any fraction to
 * one place with roundDouble before adding the unit. The format overloads only forward to these
 * two methods. formatLongCount caps its output at "1kw" and drops the fraction once the integer
 * part has three digits.
 */
package com.wellavio.android.common.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public class CountFormatter {

    private final static Double TEN_THOUSAND = 10000d;
    private final static Double ONE_MILLION = 1000000d;
    private final static Double ONE_HUNDRED_MILLION = 100000000d;

    /**
     * Counts of zero or below are shown as "0", so negatives never reach formatCount.
     */
    public static String formatCountOrZero(int count, int keepDecimalPlaces) {
        if (count <= 0) {
            return "0";
        }
        return formatCount(count, keepDecimalPlaces);
    }

    /**
     * <pre>
     * 1.格式化数字，保留一位小数点
     * 例如:
     * 1) 小于10000的数字，直接返回
     * 2) 大于10000(w)的，返回 count/10000w, 保留一位小数点
     * 3) 大于100000000(e)的，返回 count/1亿, 保留一位小数点
     * </pre>
     */
    public static String formatCount(int count, int keepDecimalPlaces) {
        String lowUnit = ""; // 小单位
        // 格式化数字使用
        StringBuffer countValue = new StringBuffer();
        BigDecimal th = new BigDecimal("1000");
        BigDecimal tw = new BigDecimal("10000"); // 除以10000
        BigDecimal he = new BigDecimal("100000000"); // 除以100000000
        BigDecimal areaCount = new BigDecimal(count);
        String suffix = "";

        // Below 10000 the count is printed as it is, including 0 and negatives.
        if (areaCount.compareTo(tw) == -1) {
            countValue.append(areaCount.toString());
        } else if (areaCount.compareTo(tw) == 0 && areaCount.compareTo(tw) == 1
                || areaCount.compareTo(he) == -1) { // 大于等于10000 小于 100000000
            // The division is exact because 10000 has only the prime factors 2 and 5, so any
            // integer quotient terminates: 12345 gives 1.2345, and 20000 gives 2.
            lowUnit = areaCount.divide(tw).toString(); // 除以10000;
            suffix = "w";
        } else if (areaCount.compareTo(he) == 0
                || areaCount.compareTo(he) == 1) {
            // 150000000 gives 1.5, shown as 1.5e; the largest int gives 21.47483647, which is
            // rounded to 21.5e.
            lowUnit = areaCount.divide(he).toString(); // 除以100000000;;
            suffix = "e";
        }

        if (!"".equals(lowUnit)) {
            // A whole quotient is padded with .0, so 20000 becomes 2.0w.
            if (lowUnit.indexOf(".") == -1) {
                countValue.append(lowUnit);
                if (!"".equals(suffix)) {
                    countValue.append(".0");
                }
                countValue.append(suffix);
            } else {
                // keepDecimalPlaces is compared with the length of the whole quotient string, not
                // with its digits after the point. With 12345 and keepDecimalPlaces 1, "1.2345"
                // has length 6, so it is rounded to 1.2 and shown as 1.2w; with keepDecimalPlaces
                // 10 it stays 1.2345w.
                lowUnit = lowUnit.length() > keepDecimalPlaces ?
                        String.valueOf(roundDouble(Double.valueOf(lowUnit), 1, true)) : lowUnit;
                countValue.append(lowUnit);
                countValue.append(suffix);
            }
        }
        // Fallback used when nothing was appended.
        if (countValue.length() == 0) {
            return "0";
        }
        return countValue.toString();
    }

    /**
     * <pre>
     * 1.格式化数字，保留一位小数点
     * 例如:
     * 1) 小于10000的数字，直接返回
     * 2) 大于10000(w)的，返回 count/10000w, 保留一位小数点
     * 3) 大于等于10000000的，返回 1kw
     * </pre>
     */
    public static String formatLongCount(long count, boolean alwayShowOneDecimal) {

        String lowUnit = ""; // 小单位
        // 格式化数字使用
        StringBuffer countValue = new StringBuffer();
        BigDecimal th = new BigDecimal("1000");
        BigDecimal tw = new BigDecimal("10000"); // 除以10000
        BigDecimal he = new BigDecimal("100000000"); // 除以100000000
        BigDecimal zhe = new BigDecimal("10000000");
        BigDecimal areaCount = new BigDecimal(count);
        String suffix = "";

        // Every count from 10,000,000 upward collapses to the fixed text "1kw".
        if (areaCount.compareTo(zhe) >= 0) {
            return "1kw";
        }

        if (areaCount.compareTo(tw) == -1) {
            lowUnit = areaCount.toString();
        } else if (areaCount.compareTo(tw) == 0 && areaCount.compareTo(tw) == 1
                || areaCount.compareTo(he) == -1) { // 大于等于10000 小于 100000000
            // Same exact division as in formatCount: 123456 gives 12.3456.
            lowUnit = areaCount.divide(tw).toString(); // 除以10000;
            suffix = "w";
        } else if (areaCount.compareTo(he) == 0
                || areaCount.compareTo(he) == 1) {
            lowUnit = areaCount.divide(he).toString(); // 除以100000000;;
            suffix = "e";
        }


        // Fractions are rounded half up to one place through a Double: 12.3456 becomes 12.3, and
        // 99999 gives 9.9999, which becomes 10.0. A whole quotient gets .0 only when
        // alwayShowOneDecimal is set and a unit applies.
        if (lowUnit.contains(".")) {
            lowUnit = String.valueOf(roundDouble(Double.valueOf(lowUnit), 1, true));
        } else if (alwayShowOneDecimal && !TextUtils.isEmpty(suffix)) {
            lowUnit += ".0";
        }

        // An empty suffix means the count was under 10000, so it is returned without a unit.
        if (suffix.equals("")) {
            countValue.append(lowUnit);
            return countValue.toString();
        }

        if (lowUnit.contains(".")) {
            // The decimal is kept only while the integer part has at most two digits. 12.3 gives
            // 12.3w, but 1234567 gives 123.5, which is cut to 123w; 5000000 with
            // alwayShowOneDecimal gives 500.0, which is cut to 500w.
            if (lowUnit.indexOf(".") <= 2) {
                countValue.append(lowUnit).append("w");
            } else {
                countValue.append(lowUnit.substring(0, lowUnit.indexOf("."))).append("w");
            }
        } else {
            // A whole quotient without padding: 20000 gives 2w.
            countValue.append(lowUnit).append("w");
        }
        return countValue.toString();
    }

    public static String formatLongCountDefault(long count) {
        return formatLongCount(count, false);
    }

    public static String format(long count) {
        return formatLongCountDefault(count);
    }

    public static String format(int count) {
        return formatLongCountDefault(count);
    }

    public static String format(long count, boolean alwayShowOneDecimal) {
        return formatLongCount(count, alwayShowOneDecimal);
    }

    public static String format(int count, int keepDecimalPlaces) {
        return formatCount(count, keepDecimalPlaces);
    }

    /**
     * new BigDecimal(double) keeps the exact binary value of the double before setScale. isUp
     * selects HALF_UP, so 1.25 becomes 1.3; otherwise digits beyond roundScale are dropped toward
     * zero, so 1.29 becomes 1.2.
     */
    public static Double roundDouble(double value, int roundScale, boolean isUp) {
        BigDecimal big = new BigDecimal(value);
        if (isUp) {
            return big.setScale(roundScale, RoundingMode.HALF_UP).doubleValue();
        }
        return big.setScale(roundScale, RoundingMode.DOWN).doubleValue();
    }

    /**
     * Pads a decimal string to at least two fraction digits: "5" becomes "5.00", "5.1" becomes
     * "5.10", and "5.123" is returned unchanged.
     */
    public static String padDecimals(String srcValue) {
        if (srcValue.indexOf(".") < 0) { // 该数字为整数
            srcValue = srcValue + ".00";
        } else {
            String hindeString = srcValue.substring(srcValue.indexOf(".") + 1);
            if (hindeString.length() < 2) { // 只有一位小数
                srcValue = srcValue + "0";
            }
        }
        return srcValue;
    }

    /**
     * 将毫秒时间转化为时间
     *
     * @param time 毫秒数
     * @return 返回格式为00:00或00:00:00
     */
    public static String formatDuration(int time) {
        // Whole seconds are taken first and then whole minutes, so leftover milliseconds are
        // dropped: 3725000 gives 1 hour, 2 minutes and 5 seconds.
        int seconds = time / 1000;
        seconds = seconds % 60;
        time = time / 1000 / 60;
        int minute = time % 60;
        int hour = time / 60;
        // The hour field appears only when it is nonzero, so 65000 gives 01:05 and 3725000 gives
        // 01:02:05. The fixed locale keeps the digits from following the device locale.
        if (hour == 0) {
            return String.format(Locale.CHINA, "%02d:%02d", minute, seconds);
        } else {
            return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, seconds);
        }
    }
}
