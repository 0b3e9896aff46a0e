/*
 * Starts the application: it keeps the instance in a static field and reads a channel name from
 * manifest meta-data. It pre-initializes Umeng, opens MMKV preferences, and fully initializes
 * Umeng only once the stored "start_agree" flag is true. It then creates the thread pool and
 * handler helper and registers activity lifecycle tracking.
 */
package com.torronex.gthkt;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.torronex.gthkt.preference.PrefMMKV;
import com.torronex.gthkt.util.ActivityContext;
import com.torronex.gthkt.util.GTLog;
import com.torronex.gthkt.util.HandlerUtil;
import com.torronex.gthkt.util.ThreadPool;
import com.umeng.commonsdk.UMConfigure;

public class App extends Application {

    /**
     * Null until onCreate runs.
     */
    public static Application sApp;
    public static final String UMENG_KEY = "YOUR_UMENG_APP_KEY";


    @Override
    public void onCreate() {
        super.onCreate();
        GTLog.log("App:onCreate--in");

        sApp = this;
        // Stays empty when the manifest has no meta-data or the package lookup fails.
        String channel = "";
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                channel = appInfo.metaData.getString("UMENG_CHANNEL", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // channel stays empty
        }

        UMConfigure.preInit(this, UMENG_KEY, channel);
        // Must run before PrefMMKV.get() on the next line.
        PrefMMKV.init(this);
        boolean isAgreeStart = PrefMMKV.get().getBoolean("start_agree", false);
        // Until the flag is stored as true, only preInit has run.
        if (isAgreeStart){
            GTLog.log("App:onCreate:call UMConfigure.init");
           UMConfigure.init(this, UMENG_KEY, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
        }

        ThreadPool.getInstance();

        HandlerUtil.init();
        registerActivityLifecycleCallbacks(ActivityContext.getInstance());

        GTLog.log("App:onCreate--out");

    }
}
