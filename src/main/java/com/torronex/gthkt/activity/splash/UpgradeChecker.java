package com.torronex.gthkt.activity.splash;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.torronex.gthkt.network.startup.StartupConfig;
import com.torronex.gthkt.network.startup.StartupConfigHolder;
import com.torronex.gthkt.util.SystemUtil;

public class UpgradeChecker {

    public interface Callback {
        void upgradeFinish(boolean result);
    }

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
        if (localVersion.compareTo(serverVersion) >= 0) {
            callback.upgradeFinish(false);
            return;
        }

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

}
