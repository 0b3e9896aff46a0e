/*
 * Keeps the API host, starting at a fixed default, and rebuilds the Retrofit services only when a
 * different host is set. The startup host comes from a system property, with a default used when
 * it is unset.
 */
package com.torronex.gthkt.preference;

import com.torronex.gthkt.network.RetrofitServiceManager;

public class GlobalUrl {
    private static final String DEBUG_HOST = "http://api.example";

    private static String sApiUrlHost = DEBUG_HOST;

    private static final String STARTUP_HOST = System.getProperty("gthkt.startup.host", "https://startup.example/");

    public static String getApiUrlHost() {
        return sApiUrlHost;
    }

    public static void setApiUrlHost(String host) {
        if (!sApiUrlHost.equals(host)) {
            sApiUrlHost = host;

            RetrofitServiceManager.rebuild();
        }
    }

    public static String getStartUpHost() {
        return STARTUP_HOST;
    }

}
