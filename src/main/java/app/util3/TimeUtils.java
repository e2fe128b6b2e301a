/*
 * Each method subtracts currentTime from lastCheckTime and tests whether the difference in
 * milliseconds exceeds one, three or thirty days; a lastCheckTime earlier than currentTime gives a
 * negative difference and so false.
 */
package app.util3;

public class TimeUtils {

    public static boolean isOverOneDay(long lastCheckTime, long currentTime) {
        return (lastCheckTime - currentTime) > 86400000;
    }

    public static boolean isOverThreeDays(long lastCheckTime, long currentTime) {
        return (lastCheckTime - currentTime) > 259200000;
    }

    public static boolean isOverThirtyDays(long lastCheckTime, long currentTime) {
        return (lastCheckTime - currentTime) > 2592000000L;
    }
}
