/*
 * Writes general messages to logcat. When a log view is attached and log mode is on, it also
 * appends timed messages to that view through the UI handler. HTTP requests are shown only when
 * their path contains app/detail.
 */
package com.torronex.gthkt.util;

import android.util.Log;
import android.widget.TextView;

import okhttp3.Request;

public class GTLog {
    /**
     * Must be assigned by the caller before anything is shown; it stays referenced statically.
     */
    public static TextView playerLogView;
    public static boolean sPlayerLogMode = false;
    public static long sLogStartTime = 0;

    public static void log(String message) {
        Log.d("GTApp", message);
    }

    public static void playerLog(String message) {
        if (playerLogView != null && sPlayerLogMode) {

            HandlerUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // No newline is added here, so callers supply their own line breaks.
                    playerLogView.append(timePre() + "::" + message);
                }
            });
        }
    }

    private static String timePre() {
        // Whole seconds since enterLogMode, truncated: 2,999 ms elapsed shows as 2.
        return "" + (System.currentTimeMillis() - sLogStartTime)/1000;
    }

    /**
     * Resets the time base on every call.
     */
    public static void enterLogMode() {
        sPlayerLogMode = true;
        sLogStartTime = System.currentTimeMillis();
    }

    public static void logHttp(final Request request) {
        if (playerLogView != null && sPlayerLogMode) {
            if (request.url().url().getPath().contains("app/detail")) {
                HandlerUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playerLogView.append(timePre() + "::" + request.toString() + "\n");
                        playerLogView.append(timePre() + "::=============" + "\n");
                    }
                });
            }
        }
    }
}
