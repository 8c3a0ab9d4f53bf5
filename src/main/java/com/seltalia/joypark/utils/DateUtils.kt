/*
 * Formats dates and countdowns and checks whether a time stamp is older than a span, using the
 * current wall-clock time in milliseconds.
 */
package com.seltalia.joypark.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    const val DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss"

    @JvmStatic
    fun format(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    /** True when more than [minutes] have passed since the time stamp [time] (milliseconds). */
    @JvmStatic
    fun isOverMinutes(time: Long, minutes: Int): Boolean = System.currentTimeMillis() - time > minutes * 60_000L

    /** True when more than [seconds] have passed since the time stamp [time] (milliseconds). */
    @JvmStatic
    fun isOverSeconds(time: Long, seconds: Int): Boolean = System.currentTimeMillis() - time > seconds * 1000L

    /**
     * Countdown text for [millis] left, counted in whole seconds rounded up: "mm:ss", or "HH:mm:ss"
     * from one hour up. For example 89_400 gives "01:30" and 3_600_000 gives "01:00:00".
     */
    @JvmStatic
    fun formatCountdown(millis: Int): String {
        // Negative input counts as 0, giving "00:00". Adding 999 rounds up, so 89_400 becomes 90
        // seconds.
        val total = (maxOf(millis, 0) + 999) / 1000
        val h = total / 3600
        val m = total % 3600 / 60
        val s = total % 60
        return if (h > 0) String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
        else String.format(Locale.US, "%02d:%02d", m, s)
    }

    /** [seconds] as whole minutes, for example 600 gives "10". */
    @JvmStatic
    fun formatMinutes(seconds: Int): String = (seconds / 60).toString()
}
