package com.torronex.gthkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.torronex.gthkt.activity.main.MainActivity;
import com.torronex.gthkt.activity.splash.SplashActivity;
import com.torronex.gthkt.classcontentui.Ui;
import com.torronex.gthkt.network.user.CurrentUserInfo;
import com.torronex.gthkt.preference.PrefMMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubhost.Screen;
import stubhost.ShadowTextureRenderView;
import stubserver.StubServer;

/**
 * Runs each test against a fresh stand-in server on the port that the app's startup host points at. Every test
 * of the app extends this class and adds no @Config of its own, so that all of them share one Robolectric sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTextureRenderView.class)
public abstract class ServerTestBase {
    public static final String TEACHER = "13800000001";
    public static final String NO_RIGHTS = "13800000002";
    public static final String ONE_CAMPUS = "13800000003";

    private static int sPort;
    protected static StubServer server;
    protected Screen screen;

    @Before
    public void startServer() throws IOException {
        server = StubServer.start(sPort);
        if (sPort == 0) {
            sPort = server.port();
            System.setProperty("gthkt.startup.host", server.baseUrl());
        }
    }

    @After
    public void stopServer() {
        if (screen != null) {
            screen.closeAll();
        }
        server.stop();
    }

    /** Takes the server off the network, as a lost connection does: every call fails until serverBack. */
    protected static void serverDown() {
        server.stop();
    }

    /** A fresh server on the same port, with the phone signed in again as the app's current user. */
    protected static void serverBack(String phone) throws IOException {
        server = StubServer.start(sPort);
        CurrentUserInfo.get().token = login(phone);
    }

    /** The shown list's load-more fails while the server is down, and is asked for again once the server is back. */
    protected void loadMoreAgainAfterAFailure(int pageOneRows, int twoPagesRows) throws IOException {
        serverDown();
        assertTrue(Ui.refresh(screen).autoLoadMore());
        Ui.refresh(screen);
        assertEquals(pageOneRows, Ui.rows(screen));
        serverBack(TEACHER);
        assertTrue(Ui.refresh(screen).autoLoadMore());
        screen.waitFor("page 2", () -> Ui.rows(screen) == twoPagesRows);
    }

    /**
     * Turns the device ("+land" or "+port"): the top screen is re-created from its saved state, as the system does.
     * Not through Screen's configurationChange, which fails on AppCompat screens here (appcompat's Toolbar needs
     * androidx.core's MenuHost, newer than the core 1.6.0 on the class path).
     */
    protected void turn(String orientation) {
        RuntimeEnvironment.setQualifiers(orientation);
        screen.top().recreate();
        screen.pump(300);
    }

    /** Starts the app from its launcher, as a person would. */
    protected Screen startApp() {
        screen = Screen.start(SplashActivity.class);
        return screen;
    }

    /** A token for the phone, as the login screen gets it from the server. */
    protected static String login(String phone) throws IOException {
        post("gt/phone/code/v1.0", "{\"phone\":\"" + phone + "\"}");
        JsonObject body = post("gt/login/v1.0", "{\"phone\":\"" + phone + "\",\"code\":\"" + server.lastCode(phone)
                + "\",\"platform\":\"APP\",\"network\":1}").getAsJsonObject("body");
        return body.get("token").getAsString();
    }

    private static JsonObject post(String path, String json) throws IOException {
        return post(path, json, null);
    }

    /** The stand-in server's whole answer {code, message, body} to a JSON call, with the token when there is one. */
    public static JsonObject post(String path, String json, String token) throws IOException {
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path)
                .post(RequestBody.create(MediaType.get("application/json"), json));
        if (token != null) {
            request.header("Authorization", token);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return new Gson().fromJson(response.body().string(), JsonObject.class);
        }
    }

    /** Stores a login of the first school's outer network, as LoginActivity does, and starts the app up to MainActivity. */
    protected MainActivity startSignedIn(String phone) throws IOException {
        String token = login(phone);
        PrefMMKV.get().putBoolean("start_agree", true);
        PrefMMKV.get().putString("user_token", token);
        PrefMMKV.get().putInt("user_school_id", 1);
        PrefMMKV.get().putString("user_school_name", "晨光实验中学");
        PrefMMKV.get().putString("http_host", server.baseUrl());
        startApp();
        return screen.waitForActivity(MainActivity.class);
    }
}
