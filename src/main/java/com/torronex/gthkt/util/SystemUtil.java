/*
 * Answers device questions: whether the device name matches a fixed set of models that need
 * special handling, and the app version name, read once from the package manager and cached.
 */
package com.torronex.gthkt.util;

import android.os.Build;

import com.torronex.gthkt.App;

public class SystemUtil {
    /**
     * 是否为需要特殊处理的机型
     */
    public static boolean isStrangePhone() {
        // && binds tighter than ||, so each manufacturer check applies only to the device name
        // beside it.
        return "mx5".equalsIgnoreCase(Build.DEVICE) ||

                        "Redmi Note2".equalsIgnoreCase(Build.DEVICE) ||

                        "Z00A_1".equalsIgnoreCase(Build.DEVICE) ||

                        "hwH60-L02".equalsIgnoreCase(Build.DEVICE) ||

                        "hermes".equalsIgnoreCase(Build.DEVICE) ||

                        "V4".equalsIgnoreCase(Build.DEVICE) && "Meitu".equalsIgnoreCase(Build.MANUFACTURER) ||

                        "m1metal".equalsIgnoreCase(Build.DEVICE) && "Meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private static String sVersionName;
    public static String getAppVersion() {
        // A failed lookup leaves the cache null, so the next call tries again.
        if (sVersionName != null) {
            return sVersionName;
        }

        try {
            sVersionName = App.sApp.getPackageManager().getPackageInfo(App.sApp.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sVersionName;
    }
}
