/*
 * Opens the service agreement from the first screen's consent text and checks the failed-page path
 * of the WebViewActivity that it starts. After checking that mixed content is refused and that the
 * agreement page from the test server is loaded, it reports a main-frame connection error to the
 * view's WebViewClient. It then taps the reload prompt that appears and expects the same page to
 * load again with the prompt gone.
 */
package com.torronex.gthkt.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torronex.gthkt.R;
import com.torronex.gthkt.ServerTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;

public class WebViewActivityTest extends ServerTestBase {
    /**
     * The prompt text the activity shows in place of a failed page; the test both waits for it and
     * taps it.
     */
    private static final String RELOAD = "加载失败，点击重新加载";

    @Test
    public void failedPageShowsReloadWhichLoadsAgain() {
        startApp().waitForText("我们依据最新法律要求");
        screen.tapLink("服务协议");
        WebView web = screen.waitForActivity(WebViewActivity.class).findViewById(R.id.webView);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        ShadowWebView engine = shadowOf(web);
        String url = server.baseUrl() + "pact/user-agreement.html";
        assertEquals(url, engine.getLastLoadedUrl());
        assertFalse(screen.describe().contains(RELOAD));

        // The web engine stand-in reports that the page itself could not be loaded.
        engine.getWebViewClient().onReceivedError(web, mainFrame(url), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_CONNECTION_REFUSED";
            }
        });
        screen.waitForText(RELOAD);

        // Clears the URL the shadow last recorded, so the check below passes only if tapping the
        // prompt loads the page again, not because of the first load.
        ReflectionHelpers.setField(engine, "lastUrl", null);
        screen.tap(RELOAD);
        assertEquals(url, engine.getLastLoadedUrl());
        assertFalse(screen.describe().contains(RELOAD));
    }

    /**
     * Builds a plain GET request for the URL that says it is for the main frame, so the reported
     * error concerns the page itself, not one of its resources.
     */
    private static WebResourceRequest mainFrame(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
