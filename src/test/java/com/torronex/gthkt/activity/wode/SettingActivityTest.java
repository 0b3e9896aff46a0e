package com.torronex.gthkt.activity.wode;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torronex.gthkt.R;
import com.torronex.gthkt.ServerTestBase;
import com.torronex.gthkt.activity.login.LoginActivity;
import com.torronex.gthkt.activity.main.MainActivity;
import com.torronex.gthkt.network.user.CurrentUserInfo;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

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
        screen.waitFor("the old token to be refused", () -> reloginCode(token) == 10401);
    }

    private static int reloginCode(String token) {
        Request request = new Request.Builder().url(server.baseUrl() + "gt/app/relogin/v1.0").header("Authorization", token)
                .post(RequestBody.create(MediaType.get("application/json"), "{}")).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new Gson().fromJson(response.body().string(), JsonObject.class).get("code").getAsInt();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
