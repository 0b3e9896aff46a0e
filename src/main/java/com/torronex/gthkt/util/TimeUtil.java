/*
 * Builds a countdown phrase from a millisecond difference by splitting it into days, hours,
 * minutes and seconds, then putting the caller's text in front.
 */
package com.torronex.gthkt.util;

public class TimeUtil {

    private static final long MILLI_SCALE = 1L;
    private static final long SECOND_SCALE = 1000 * MILLI_SCALE;
    private static final long MINUTE_SCALE = 60 * SECOND_SCALE;
    private static final long HOUR_SCALE = 60 * MINUTE_SCALE;
    private static final long DAY_SCALE = 24 * HOUR_SCALE;

    public static String daysDiff(final String preText, long timeDiff) {
        long day = timeDiff / DAY_SCALE;
        timeDiff = timeDiff - day * DAY_SCALE;
        long hour = timeDiff / HOUR_SCALE;
        timeDiff = timeDiff - hour * HOUR_SCALE;
        long minute = timeDiff / MINUTE_SCALE;
        timeDiff = timeDiff - minute * MINUTE_SCALE;
        long second = timeDiff / SECOND_SCALE;

        // Larger units that are zero are dropped, but smaller zeros are kept: 90,061,000 ms gives
        // 1 day, 1 hour, 1 minute and 1 second. Under one second, or any negative difference,
        // returns null.
        if (day > 0) {
            return String.format(preText + "还有%d天%d小时%d分%d秒", day, hour, minute, second);
        } else if (hour > 0) {
            return String.format(preText + "还有%d小时%d分%d秒", hour, minute, second);
        } else if (minute > 0) {
            return String.format(preText + "还有%d分%d秒", minute, second);
        } else if (second > 0) {
            return String.format(preText + "还有%d秒", second);
        }
        return null;
    }
}
