/*
 * Formats a millisecond duration as mm:ss under an hour, or h:m:ss from an hour up, after rounding
 * to the nearest whole second.
 */
package com.torronex.gthkt.util;

public class TimeStringUtil {
    public static String timeParse(long duration) {
        // 59,500 ms rounds to 60,000 and prints 01:00.
        duration = Math.round(duration / 1000.0) * 1000;

        StringBuilder sb = new StringBuilder();

        long hour = duration / (60 * 60 * 1000);
        long hourMillis = hour * 60 * 60 * 1000;
        if (hour > 0) {
            sb.append(hour);
            sb.append(":"); //h:m:s

            // Minutes are not zero-padded in this branch: 3,725,400 ms rounds to 3,725,000 and
            // prints 1:2:05.
            sb.append((duration - hourMillis) / (60 * 1000));
            sb.append(":");

        } else {
            long minute = (duration / (60 * 1000));
            if (minute < 10) {
                sb.append("0");
            }
            sb.append(minute);
            sb.append(":"); //m:s
        }

        long second = Math.round((duration % (60 * 1000)) / 1000f);

        if (second < 10) {
            sb.append("0");
        }
        sb.append(second);

        return sb.toString();
    }
}
