/*
 * Decides from the startup config's Android upgrade entry whether to offer an upgrade, and reports
 * the outcome through Callback. It reports cancel false at once when the entry is missing or
 * disabled, when either version string is empty, or when the local version is not below the
 * server's. Otherwise it shows UpgradeDialog, and the callback then fires only from that dialog's
 * cancel button, with cancel true.
 */
package com.torronex.gthkt.activity.splash;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.torronex.gthkt.network.startup.StartupConfig;
import com.torronex.gthkt.network.startup.StartupConfigHolder;
import com.torronex.gthkt.util.SystemUtil;

public class UpgradeChecker {

    public interface Callback {
        void upgradeFinish(boolean cancel);
    }

    /**
     * Dereferences StartupConfigHolder.sInstance, so the config must be loaded before this is
     * called.
     */
    public static void checkNeedUpgrade(FragmentActivity activity, Callback callback) {
        if (StartupConfigHolder.sInstance.upgrade == null ||
                StartupConfigHolder.sInstance.upgrade.android == null ||
                !StartupConfigHolder.sInstance.upgrade.android.enable) {
            callback.upgradeFinish(false);
            return;
        }

        StartupConfig.UpgradeInfo upgradeInfo = StartupConfigHolder.sInstance.upgrade.android;
        String serverVersion = upgradeInfo.version;
        String localVersion = SystemUtil.getAppVersion();
        if (TextUtils.isEmpty(serverVersion) || TextUtils.isEmpty(localVersion)) {
            callback.upgradeFinish(false);
            return;
        }
        // Example: local 1.2 and server 1.10 compare 2 against 10 in the second part, giving -1,
        // so the dialog is shown; 1.10 and 1.10 give 0, so it is skipped.
        if (compareVersion(localVersion, serverVersion) >= 0) {
            callback.upgradeFinish(false);
            return;
        }

        // A compulsory dialog hides its cancel button, so in that case nothing here calls back.
        new UpgradeDialog(upgradeInfo.text,upgradeInfo.apkUrl,upgradeInfo.version, upgradeInfo.compulsory, new UpgradeDialog.ClickListener(){
            @Override
            public void onClickOK() {

            }

            @Override
            public void onClickCancel() {
                callback.upgradeFinish(true);
            }
        }).showDialog(activity.getSupportFragmentManager());
    }

    /**
     * Compares dotted versions part by part as numbers, so 1.0.10 is above 1.0.9. A missing part
     * counts as 0, and only the digits of a part are read.
     */
    private static int compareVersion(String a, String b) {
        String[] partsA = a.split("\\.");
        String[] partsB = b.split("\\.");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            int result = Long.compare(versionPart(partsA, i), versionPart(partsB, i));
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        // Non-digits are stripped, so "3-beta" reads as 3, and a part with no digits such as "rc"
        // reads as 0, just like a missing part.
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
