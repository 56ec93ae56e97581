/*
 * Formats a Date as a relative label by comparing it in whole seconds against now, yesterday's
 * midnight and this year's January 1 midnight, all taken from the default Calendar and time zone.
 * The when cases are tried in order, so the first matching bucket wins.
 */
package com.wellavio.android.module.feedback.feedbacklist

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class RelativeTimeFormatter {

    companion object {
        /**
         * Buckets the age of date in whole seconds: under a minute, minutes, hours, yesterday, then
         * month and day within this year, else the full date.
         */
        fun formatRelativeTime(date: Date): String {
            // Truncating to seconds keeps every gap in whole seconds; a future date gives a
            // negative gap and lands in the first bucket.
            val pubDate = date.time / 1000
            val currentDate = System.currentTimeMillis() / 1000
            val timeGap = currentDate - pubDate

            val calendar = Calendar.getInstance()
            calendar.time = Date(currentDate * 1000)
            // Stepping back a day then zeroing the clock gives yesterday 00:00; milliseconds are
            // already zero because currentDate was truncated.
            calendar.add(Calendar.DAY_OF_MONTH, -1)
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)

            val yesterdayStartTime = calendar.timeInMillis / 1000

            val yearCalendar = Calendar.getInstance()
            yearCalendar.time = Date(currentDate * 1000)
            yearCalendar.set(Calendar.DAY_OF_YEAR, 1)
            yearCalendar.set(Calendar.HOUR_OF_DAY, 0)
            yearCalendar.set(Calendar.MINUTE, 0)
            yearCalendar.set(Calendar.SECOND, 0)


            val yearStartTime = yearCalendar.timeInMillis / 1000

            return when {
                timeGap < 60 -> {
                    "刚刚"
                }
                timeGap < 60 * 60 -> {
                    // Integer division floors, e.g. a 150-second gap shows 2 minutes.
                    return "${timeGap / 60}分钟前"
                }
                timeGap < 60 * 60 * 24 -> {
                    return "${timeGap / 60 / 60}小时前"
                }
                // Reached only for gaps of a day or more, e.g. now 23:00, posted 22:00 yesterday:
                // 25 hours, after yesterday 00:00.
                pubDate > yesterdayStartTime -> {
                    var formatResult: String
                    var resultCalendar = Calendar.getInstance()
                    resultCalendar.time = date
                    val hour = resultCalendar.get(Calendar.HOUR_OF_DAY)
                    val minute = resultCalendar.get(Calendar.MINUTE)
                    formatResult = "昨天 $hour:${minute.padTwo()}"
                    return formatResult
                }
                /*当前时间距1月1日0点超过两天*/
                yearStartTime < yesterdayStartTime && yearStartTime <= pubDate && yesterdayStartTime >= pubDate -> {
                    var formatResult: String
                    var resultCalendar = Calendar.getInstance()
                    resultCalendar.time = date
                    // Calendar.MONTH is zero-based, so January reads 0.
                    val month = resultCalendar.get(Calendar.MONTH)
                    val day = resultCalendar.get(Calendar.DAY_OF_MONTH)
                    val hour = resultCalendar.get(Calendar.HOUR_OF_DAY)
                    val minute = resultCalendar.get(Calendar.MINUTE)

                    //月份+1
                    formatResult = "${month + 1}月${day}日 $hour:${minute.padTwo()}"
                    return formatResult
                }
                else -> {
                    // Everything older than the buckets above, such as earlier years, uses the
                    // full pattern with zero-padded 24-hour time.
                    SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.getDefault()).format(date)
                }

            }
        }

        /**
         * Pads minutes only, which fall in 0..59.
         */
        private fun Int.padTwo(): String {
            return if (this < 10) "0$this" else this.toString()
        }

    }
}
