/*
 * Posts runnables to the looper of whichever thread called init. Calling runOnUiThread before init
 * fails on a null handler.
 */
package com.torronex.gthkt.util;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtil {
    private static Handler sUiHandler;

    public static void init() {
        sUiHandler = new Handler(Looper.myLooper());
    }

    public static void runOnUiThread(Runnable runnable) {
        sUiHandler.post(runnable);
    }
}
