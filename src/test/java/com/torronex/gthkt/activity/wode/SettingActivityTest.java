/*
 * Drives the settings screen's unregister flow through the UI, from the main screen's fourth tab
 * to settings and then through the confirm dialog. Each result is checked both on screen and
 * against the server. One test expects a confirmed unregister to end on the login screen, after
 * which the old token must be refused by relogin with code 10401. The other expects rotation to
 * dismiss the dialog, and a failed unregister to leave the user on settings with the network error
 * toast.
 */
package com.torronex.gthkt.activity.wode;

import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;
import com.torronex.gthkt.R;
import com.torronex.gthkt.ServerTestBase;
import com.torronex.gthkt.activity.login.LoginActivity;
import com.torronex.gthkt.activity.main.MainActivity;
import com.torronex.gthkt.network.user.CurrentUserInfo;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.io.IOException;

import stubhost.Screen;


public class SettingActivityTest extends ServerTestBase {
    @Test
    public void unregisterDisablesTheAccountAndReturnsToLogin() throws Exception {
        MainActivity main = startSignedIn(ONE_CAMPUS);
        String token = CurrentUserInfo.get().token;
        screen.tap(((TabLayout) main.findViewById(R.id.tablayout_navigator)).getTabAt(3).view);
        screen.tap(main.findViewById(R.id.imageview_setting));
        screen.waitForActivity(SettingActivity.class);
        screen.tap("注销账号");
        screen.waitForText("注销后账号将无法登录，确定注销吗？");
        screen.tap("确定注销");
        screen.waitForActivity(LoginActivity.class);
        // The server check is polled rather than asserted once. Once the account is disabled,
        // relogin with its old token must answer 10401.
        screen.waitFor("the old token to be refused", () -> reloginCode(token) == 10401);
    }

    @Test
    public void theDialogClosesWhenTheScreenTurnsAndAFailedUnregisterStays() throws Exception {
        MainActivity main = startSignedIn(ONE_CAMPUS);
        screen.tap(((TabLayout) main.findViewById(R.id.tablayout_navigator)).getTabAt(3).view);
        screen.tap(main.findViewById(R.id.imageview_setting));
        screen.waitForActivity(SettingActivity.class);
        screen.tap("注销账号");
        screen.waitForText("确定注销");
        // Rotating rebuilds the activity, and the dialog must not survive it. The next line checks
        // that its confirm text is gone, so the following tap opens a fresh dialog.
        turn("+land");
        assertFalse(screen.describe().contains("确定注销"));
        screen.tap("注销账号");
        serverDown();
        screen.tap("确定注销");
        screen.waitFor("the error toast", () -> "网络连接错误".equals(Screen.lastToast()));
        // Gives any delayed navigation time to run, so the wait below proves that settings is
        // still the top activity after the failure.
        screen.pump(300);
        screen.waitForActivity(SettingActivity.class);
    }

    /**
     * Posts to relogin with the given token and returns the code field of the answer. An
     * IOException is rethrown as an AssertionError, so this can be called inside a waitFor lambda
     * that cannot throw checked exceptions.
     */
    private static int reloginCode(String token) {
        try {
            return post("gt/app/relogin/v1.0", "{}", token).get("code").getAsInt();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
