/*
 * Tests the splash flow: retrying startup while the server is down, the user agreement dialog
 * whose acceptance is kept in PrefMMKV under start_agree, the dialog's links to the pact pages,
 * and routing from stored login data to MainActivity or LoginActivity. POP_TEXT is the dialog's
 * body text and marks that the dialog is showing.
 */
package com.torronex.gthkt.activity.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.torronex.gthkt.R;
import com.torronex.gthkt.ServerTestBase;
import com.torronex.gthkt.activity.login.LoginActivity;
import com.torronex.gthkt.activity.main.MainActivity;
import com.torronex.gthkt.preference.PrefMMKV;
import com.torronex.gthkt.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubhost.Screen;
import stubserver.StubServer;

public class SplashActivityTest extends ServerTestBase {
    private static final String POP_TEXT = "我们依据最新法律要求更新了用户协议与隐私政策";

    @Test
    public void serverDownShowsToastOnceAndRetriesUntilUp() throws Exception {
        // The port is kept so the server can be restarted at the same address the app goes on
        // retrying.
        int port = server.port();
        server.stop();
        startApp();
        screen.waitFor("the error toast", () -> "网络连接失败，请检查网络配置".equals(Screen.lastToast()));
        screen.pump(4500); // two more failed tries, 2 s apart
        // One toast after three failed tries means the error is shown only on the first failure.
        assertEquals(1, ShadowToast.shownToastCount());

        server = StubServer.start(port);
        screen.waitForText(POP_TEXT);
    }

    @Test
    public void agreementOkIsStoredAndNotAskedAgain() {
        startApp().waitForText(POP_TEXT);
        screen.tap("同意");
        screen.waitForActivity(LoginActivity.class);
        assertTrue(PrefMMKV.get().getBoolean("start_agree", false));

        startApp().waitForActivity(LoginActivity.class); // no dialog holds the second start
    }

    @Test
    public void agreementShownWhenTheScreenTurnsCanStillBeAccepted() {
        startApp().waitForText(POP_TEXT);
        // After rotating to landscape the dialog is shown again, and one 同意 button means it is not
        // shown twice.
        turn("+land");
        screen.waitForText(POP_TEXT);
        assertEquals(1, screen.findAll("同意").size());
        screen.tap("同意");
        screen.waitForActivity(LoginActivity.class);
    }

    @Test
    public void agreementCancelClosesTheApp() {
        startApp().waitForText(POP_TEXT);
        screen.tap("不同意");
        // Declining leaves no activity on top, and the flag stays unset.
        screen.waitFor("the app to close", () -> screen.top() == null);
        assertFalse(PrefMMKV.get().getBoolean("start_agree", false));
    }

    @Test
    public void agreementLinksOpenThePactPages() {
        startApp().waitForText(POP_TEXT);
        screen.tapLink("用户隐私政策");
        WebViewActivity page = screen.waitForActivity(WebViewActivity.class);
        // Each link opens WebViewActivity on a page under the server base URL's pact path.
        assertEquals(server.baseUrl() + "pact/privacy-policy.html",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(screen.describe().contains("用户隐私政策"));

        screen.back();
        // Going back returns to the agreement dialog, still showing.
        screen.waitForText(POP_TEXT);
        screen.tapLink("服务协议");
        page = screen.waitForActivity(WebViewActivity.class);
        assertEquals(server.baseUrl() + "pact/user-agreement.html",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void storedLoginGoesStraightToMain() throws Exception {
        // No further asserts: the test passes when startSignedIn completes.
        startSignedIn(TEACHER);
    }

    @Test
    public void unknownTokenGoesToLogin() {
        // Everything needed for a stored login is present except a token the server knows, so the
        // server's rejection alone sends the app to LoginActivity with the expiry toast.
        PrefMMKV.get().putBoolean("start_agree", true);
        PrefMMKV.get().putString("user_token", "no-such-token");
        PrefMMKV.get().putInt("user_school_id", 1);
        PrefMMKV.get().putString("user_school_name", "晨光实验中学");
        PrefMMKV.get().putString("http_host", server.baseUrl());
        startApp().waitForActivity(LoginActivity.class);
        assertEquals("登录已经过期，需要重新登录", Screen.lastToast());
    }
}
