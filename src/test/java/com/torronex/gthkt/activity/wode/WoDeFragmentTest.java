/*
 * Walks the profile tab of the main screen as a signed-in teacher. It covers the name and account
 * line, log mode turned on by repeated avatar taps, the shortcut to the 巡课 page, and both
 * agreement links opened in the web view. It then opens settings and comes back, and finally logs
 * out. GTLog.sPlayerLogMode is static and outlives the test, so it is cleared before the taps and
 * again afterwards.
 */
package com.torronex.gthkt.activity.wode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.torronex.gthkt.R;
import com.torronex.gthkt.ServerTestBase;
import com.torronex.gthkt.activity.login.LoginActivity;
import com.torronex.gthkt.activity.main.MainActivity;
import com.torronex.gthkt.util.GTLog;
import com.torronex.gthkt.webview.WebViewActivity;

import org.junit.Test;

import stubhost.Screen;

public class WoDeFragmentTest extends ServerTestBase {
    @Test
    public void profileShowsTheUserAndLeadsOnward() throws Exception {
        MainActivity main = startSignedIn(TEACHER);
        TabLayout tabs = main.findViewById(R.id.tablayout_navigator);
        screen.tap(tabs.getTabAt(3).view);
        screen.waitForText("退出登录");
        assertTrue(screen.describe(), screen.describe().contains("张晓明 " + TEACHER));
        View avatar = main.findViewById(R.id.imageview_user_avatar);
        // The flag is global, so it is reset to ensure the tap count starts from the off state.
        GTLog.sPlayerLogMode = false;
        // Five taps must not be enough; the sixth tap below is the one that switches log mode on.
        for (int i = 0; i < 5; i++) {
            screen.tap(avatar);
        }
        assertFalse(GTLog.sPlayerLogMode);
        screen.tap(avatar);
        assertTrue(GTLog.sPlayerLogMode);
        assertEquals("已经进入播放日式模式，重启app可退出日志模式", Screen.lastToast());
        GTLog.sPlayerLogMode = false;

        ViewPager2 pager = main.findViewById(R.id.viewpager_main);
        screen.tap(main.findViewById(R.id.viewgroup_xunke));
        // The shortcut must move the pager to index 2. The index is polled rather than read once.
        screen.waitFor("the 巡课 page", () -> pager.getCurrentItem() == 2);
        screen.tap(tabs.getTabAt(3).view);

        // Each pair holds the link text and the page name. The web view must load the base URL
        // plus pact/<name>.html, for example pact/user-agreement.html, and back must return to the
        // main screen before the next link.
        for (String[] link : new String[][]{{"用户协议", "user-agreement"}, {"隐私协议", "privacy-policy"}}) {
            screen.tap(link[0]);
            WebViewActivity web = screen.waitForActivity(WebViewActivity.class);
            assertEquals(server.baseUrl() + "pact/" + link[1] + ".html", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
            screen.back();
            screen.waitForActivity(MainActivity.class);
        }
        screen.tap(main.findViewById(R.id.imageview_setting));
        screen.waitForActivity(SettingActivity.class);
        screen.back();
        screen.waitForActivity(MainActivity.class);
        // Logout must end on the login screen.
        screen.tap(main.findViewById(R.id.textview_logout));
        screen.waitForActivity(LoginActivity.class);
    }
}
