/*
 * Holds one shared default MMKV store. init must run with the Application before get; until then
 * get returns null.
 */
package com.torronex.gthkt.preference;

import android.app.Application;

import com.tencent.mmkv.MMKV;

public class PrefMMKV {
    private static MMKV sMMKVInstance;

    public static void init(Application app) {
        MMKV.initialize(app);
        sMMKVInstance = MMKV.defaultMMKV();
    }

    public static MMKV get() {
        return sMMKVInstance;
    }

}
