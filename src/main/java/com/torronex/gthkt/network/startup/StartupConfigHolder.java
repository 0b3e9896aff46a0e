/*
 * Process-wide static slot for the loaded StartupConfig; it is null until assigned.
 */
package com.torronex.gthkt.network.startup;

public class StartupConfigHolder {
    public static StartupConfig sInstance;
}
