package com.torronex.gthkt.util;

public class TimeStringUtil {
    /**
     * Duration is in ms. Minutes are zero-padded only when there are no hours, and seconds are
     * rounded to the nearest. Examples: 3725000 gives "1:2:05"; 65000 gives "01:05".
     */
    public static String timeParse(long duration) {
        duration = Math.round(duration / 1000.0) * 1000;

        StringBuilder sb = new StringBuilder();

        long hour = duration / (60 * 60 * 1000);
        long tmp = hour * 60 * 60 * 1000;
        if (hour > 0) {
            sb.append(hour);
            sb.append(":"); //h:m:s

            sb.append((duration - tmp) / (60 * 1000));
            sb.append(":");

        } else {
            long i = (duration / (60 * 1000));
            if (i < 10) {
                sb.append("0");
            }
            sb.append(i);
            sb.append(":"); //m:s
        }

        long m = Math.round((duration % (60 * 1000)) / 1000f);

        if (m < 10) {
            sb.append("0");
        }
        sb.append(m);

        return sb.toString();
    }
}
