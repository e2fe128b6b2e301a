/*
 * Static helpers that work on Calendar in the device's default time zone: the hour of a timestamp,
 * a timestamp moved to a given hour on its day, and a fresh date formatter.
 */
package com.vivo.vcodeimpl.job;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Hours of the day for job time windows.
 */
public final class DurationCalculator {
    private DurationCalculator() {
    }

    public static int getHourOfDay(long time) {
        // Calendar.getInstance uses the default time zone, so the hour is local time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /** The hour a window starting now begins at: the current hour. */
    public static int calculateDuration(long time) {
        return getHourOfDay(time);
    }

    /** The time of the given hour (on the hour) on the day of the given time. */
    public static long getHourMillisOfDay(long time, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // A time of 14:37:05 with hour 9 gives 09:00:00.000 on the same day; Calendar is lenient
        // by default, so hour 24 becomes the next day's midnight.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static SimpleDateFormat getDateFormat() {
        // A new instance on every call, so callers never share one, since SimpleDateFormat is not
        // thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }
}
