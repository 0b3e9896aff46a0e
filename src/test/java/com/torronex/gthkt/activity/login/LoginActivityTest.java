/*
 * Drives the login screen against the test server: choosing a school, requesting an SMS code,
 * typing it and reaching MainActivity with the user and the chosen host kept in PrefMMKV. The
 * school-list test replaces StartupConfigHolder.sInstance with configs built by config and school,
 * so the list's entries come from those objects and not from the server. startAtLogin presets the
 * agreement flag before startApp, which lets most tests wait directly for LoginActivity. The
 * expiry test signs in first and then disables the user on the server from outside the app.
 */
package com.torronex.gthkt.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.torronex.gthkt.R;
import com.torronex.gthkt.ServerTestBase;
import com.torronex.gthkt.activity.main.MainActivity;
import com.torronex.gthkt.network.startup.StartupConfig;
import com.torronex.gthkt.network.startup.StartupConfigHolder;
import com.torronex.gthkt.network.user.CurrentUserInfo;
import com.torronex.gthkt.preference.GlobalUrl;
import com.torronex.gthkt.preference.PrefMMKV;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubhost.Screen;

public class LoginActivityTest extends ServerTestBase {
    /**
     * Storing start_agree first means startApp reaches LoginActivity without the agreement dialog;
     * the returned activity is what the tests query for views by id.
     */
    private LoginActivity startAtLogin() {
        PrefMMKV.get().putBoolean("start_agree", true);
        startApp();
        return screen.waitForActivity(LoginActivity.class);
    }

    @Test
    public void loginWithTheServersCodeOpensMain() {
        LoginActivity login = startAtLogin();
        screen.tap("请选择学校");
        screen.waitForText("晨光实验中学东校区（外网）");
        // Each entry reads school name plus the network kind in brackets, and the describe text
        // keeps their order, so this also checks that the entries are listed in that order.
        assertTrue(screen.describe(), screen.describe().contains("晨光实验中学（外网） 晨光实验中学（内网） 晨光实验中学东校区（外网）"));
        screen.tap("晨光实验中学东校区（外网）");
        screen.type("请输入手机号", TEACHER);
        screen.tap("获取验证码");
        TextView verify = login.findViewById(R.id.textview_verify);
        // The countdown may already have ticked once when the label is read, so both 60s and 59s
        // are accepted.
        assertTrue(verify.getText().toString(), verify.getText().toString().matches("(60|59)s"));
        assertFalse(verify.isEnabled());
        // The expected code is read from the server rather than guessed, so it has to exist there
        // before it can be typed.
        screen.waitFor("the SMS code", () -> server.lastCode(TEACHER) != null);
        screen.type("请输入验证码", server.lastCode(TEACHER));
        assertTrue(login.findViewById(R.id.textview_login).isEnabled());
        screen.tap("登录");
        screen.waitForActivity(MainActivity.class);
        assertEquals("张晓明", CurrentUserInfo.get().name);
        assertEquals(CurrentUserInfo.get().token, PrefMMKV.get().getString("user_token", null));
        // The stored school name has no bracketed network suffix, although the tapped entry shows
        // one.
        assertEquals(2, PrefMMKV.get().getInt("user_school_id", -1));
        assertEquals("晨光实验中学东校区", PrefMMKV.get().getString("user_school_name", null));
        assertEquals(server.baseUrl(), PrefMMKV.get().getString("http_host", null));
    }

    @Test
    public void phoneCheckCountdownAndWrongCode() {
        LoginActivity login = startAtLogin();
        screen.tap("请选择学校");
        screen.waitForText("晨光实验中学（内网）");
        screen.tap("晨光实验中学（内网）");
        TextView verify = login.findViewById(R.id.textview_verify);
        // A ten-digit number fails the phone check, so only a toast appears and the button keeps
        // its label.
        screen.type("请输入手机号", "1380000000");
        screen.tap("获取验证码");
        assertEquals("手机格式不对", Screen.lastToast());
        assertEquals("获取验证码", verify.getText().toString());
        screen.type("请输入手机号", TEACHER);
        screen.tap("获取验证码");
        // idleFor advances the main looper's clock, so 30 s of countdown pass without real
        // waiting: 60 minus 30 leaves 30s, or 29s if a tick is already counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(verify.getText().toString(), verify.getText().toString().matches("(30|29)s"));
        // A further 31 s takes the total past 60 s, so the countdown has ended and the button is
        // back to its label and enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("获取验证码", verify.getText().toString());
        assertTrue(verify.isEnabled());

        screen.waitFor("the SMS code", () -> server.lastCode(TEACHER) != null);
        // This code cannot match the one the server sent, so the server's error code and message
        // come back as a toast and LoginActivity stays on top.
        screen.type("请输入验证码", "0000000");
        screen.tap("登录");
        screen.waitFor("the server's message", () -> "10405:验证码错误".equals(Screen.lastToast()));
        assertTrue(screen.top() instanceof LoginActivity);
    }

    @Test
    public void schoolListHasAnEntryPerHostAndSetsTheChosenHost() {
        // The first school has both hosts, the second only a local one, and the third none; the
        // expected list has three entries, so a school with no host is left out.
        StartupConfigHolder.sInstance = config(school("甲校", "http://g7/", "http://l7/"), school("乙校", null, "http://l8/"),
                school("丙校", null, null));
        screen = Screen.start(LoginActivity.class);
        screen.type("请输入手机号", TEACHER);
        screen.type("请输入验证码", "123456");
        // With no school chosen, login stays disabled even with phone and code filled in.
        assertFalse(screen.top().findViewById(R.id.textview_login).isEnabled());
        screen.tap("请选择学校");
        screen.waitForText("甲校（外网）");
        assertTrue(screen.describe(), screen.describe().contains("甲校（外网） 甲校（内网） 乙校（内网）"));
        assertFalse(screen.describe().contains("乙校（外网）") || screen.describe().contains("丙校"));
        screen.tap("甲校（内网）");
        // Choosing an entry sets that host both as GlobalUrl's API host and as the stored
        // http_host.
        assertEquals("http://l7/", GlobalUrl.getApiUrlHost());
        assertEquals("http://l7/", PrefMMKV.get().getString("http_host", null));
        assertTrue(screen.top().findViewById(R.id.textview_login).isEnabled());

        // A single entry is chosen at once.
        StartupConfigHolder.sInstance = config(school("乙校", null, "http://l8/"));
        // With only one entry the screen picks it at once, so its label and host are set without
        // any tap.
        screen = Screen.start(LoginActivity.class);
        assertEquals("乙校（内网）", ((TextView) screen.top().findViewById(R.id.textview_school_name)).getText().toString());
        assertEquals("http://l8/", GlobalUrl.getApiUrlHost());
        screen.type("请输入手机号", TEACHER);
        screen.type("请输入验证码", "123456");
        assertTrue(screen.top().findViewById(R.id.textview_login).isEnabled());
    }

    @Test
    public void expiredSessionReturnsToLogin() throws Exception {
        startSignedIn(TEACHER);
        // The user is disabled with its own token sent as Authorization, so the app's next
        // request, made by opening 课表, ends in LoginActivity with the expiry toast.
        Request disable = new Request.Builder().url(server.baseUrl() + "gt/app/user/disable/v1.0")
                .header("Authorization", CurrentUserInfo.get().token).build();
        new OkHttpClient().newCall(disable).execute().close();
        screen.tap("课表");
        screen.waitForActivity(LoginActivity.class);
        screen.waitFor("the toast", () -> "登录已经过期，需要重新登录".equals(Screen.lastToast()));
    }

    /**
     * Builds a StartupConfig whose school list is exactly the given schools, in argument order.
     */
    private static StartupConfig config(StartupConfig.School... schools) {
        StartupConfig config = new StartupConfig();
        config.school = Arrays.asList(schools);
        return config;
    }

    /**
     * global and local may be null, meaning the school has no host of that kind.
     */
    private static StartupConfig.School school(String name, String global, String local) {
        StartupConfig.School school = new StartupConfig.School();
        school.name = name;
        school.global = global;
        school.local = local;
        return school;
    }
}
