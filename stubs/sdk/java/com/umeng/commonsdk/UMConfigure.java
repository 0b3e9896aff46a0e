/*
 * Stand-in for the Umeng analytics SDK (com.umeng.commonsdk.UMConfigure), which is not available
 * here. It accepts the calls the app makes and does nothing more.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
