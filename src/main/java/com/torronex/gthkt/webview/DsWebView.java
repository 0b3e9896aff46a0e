/*
 * A DSBridge-based WebView that sets up its WebSettings in both constructors. It enables
 * JavaScript, DOM storage and geolocation, and always loads from the network. It also blocks
 * file-URL pages from reaching other origins and blocks mixed content. Plain loadUrl is passed on
 * to the parent; the overload that takes request headers does nothing.
 */
package com.torronex.gthkt.webview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;

import java.util.Map;

import wendu.dsbridge.DWebView;

public class DsWebView extends DWebView {

    public DsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebViewSettings();
    }

    /**
     * 初始化 WebSettings
     */
    private void initWebViewSettings() {
        WebSettings webSettings = this.getSettings();

        webSettings.setJavaScriptEnabled(true);

        //允许访问文件
        webSettings.setAllowFileAccess(true);

        //运行JS开启窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Lays out content as a single column.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //支持内容重新布局
        webSettings.setUseWideViewPort(true);

        webSettings.setDomStorageEnabled(true);

        webSettings.setGeolocationEnabled(true);

        // Every load goes to the network and skips the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        /**
         * LOAD_CACHE_ONLY = 3 不使用网络，只读取本地缓存数据
         * LOAD_DEFAULT = -1 （默认）根据cache-control决定是否从网络上取数据
         * LOAD_NORMAL = 0 API level 17开始弃用
         * LOAD_CACHE_ELSE_NETWORK = 1 只要本地有，无论是否过期，或者no-cache,一律使用本地缓存数据
         * LOAD_NO_CACHE = 2 不使用缓存，只从网络获取数据
         */
        webSettings.setAllowUniversalAccessFromFileURLs(false);//无论是哪个api，如果是外来HTTPS资源是无法使用xhr访问本地file资源的。
        webSettings.setAllowFileAccessFromFileURLs(false);
        // The mixed-content setting exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pages loaded over HTTPS may not load any HTTP subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    public DsWebView(Context context) {
        super(context);
        initWebViewSettings();
    }

    // 带请求头的加载被忽略
    @Override
    public void loadUrl(@NonNull String url, Map<String, String> additionalHttpHeaders) {
    }

    private void loadUrlWithHttpDNS(String originUrl) {
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);

    }
}
