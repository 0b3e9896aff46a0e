/*
 * Opens a URL in a DsWebView screen with a title bar and a back button. jump puts the URL, title
 * and full-screen flag into the intent, and onCreate reads them back under the same keys. Load
 * errors show a failure view when the device is offline or the main frame failed. Pressing that
 * view hides it and loads the same URL again.
 */
package com.torronex.gthkt.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torronex.gthkt.R;
import com.torronex.gthkt.activity.BaseActivity;
import com.torronex.gthkt.view.LoadFailedView;

public class WebViewActivity extends BaseActivity {
    /**
     * Intent extra keys shared by jump and onCreate.
     */
    private static final String H5_URL = "H5_URL";
    private static final String H5_TITLE = "H5_TITLE";
    private static final String H5_FULL_SCREEN = "H5_FULL_SCREEN";

    private DsWebView mWebView;
    private LoadFailedView mLoadFailedView;

    public static void jump(Context context, String url, String title, boolean fullScreen) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(H5_URL, url);
        intent.putExtra(H5_TITLE, title);
        intent.putExtra(H5_FULL_SCREEN, fullScreen);
        // Starting from a non-activity context would need FLAG_ACTIVITY_NEW_TASK, which is not set
        // here.
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(H5_URL);
        String title = getIntent().getStringExtra(H5_TITLE);
        boolean fullScreen = getIntent().getBooleanExtra(H5_FULL_SCREEN, false);

        setContentView(R.layout.activity_ds_web);
        initBackView();
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        AndroidBug5497Workaround.assistActivity(this);

        mWebView = findViewById(R.id.webView);
        ((TextView) findViewById(R.id.textview_bar_title)).setText(title);

        //点击返回按钮，关闭activity
        findViewById(R.id.imageview_back).setOnClickListener(v -> WebViewActivity.this.finish());

        // Each newer callback shows the failure view when offline or when the main frame failed.
        // The older int-code callback shows it only when offline.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                //没有网络
                if (!checkInternetConnection()) {
                    showFailedView();
                } else if (request.isForMainFrame()) {
                    //主框架加载出错，提示错误
                    showFailedView();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                //没有网络
                if (!checkInternetConnection()) {
                    showFailedView();
                } else if (request.isForMainFrame()) {
                    showFailedView();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                //没有网络
                if (!checkInternetConnection()) {
                    showFailedView();
                }
            }
        });

        // Client callbacks come on the UI thread after onCreate returns, so mLoadFailedView is set
        // below before any error can be handled.
        mWebView.loadUrl(url);

        mLoadFailedView = findViewById(R.id.view_loadfailed);
        // The retry reuses the URL from the intent, which the lambda captures.
        mLoadFailedView.setClickListener(() -> {
            hideFailedView();
            mWebView.loadUrl(url);
        });
        // The failure view starts hidden until an error is reported.
        hideFailedView();
    }

    private void showFailedView() {
        mLoadFailedView.setVisibility(View.VISIBLE);
    }

    private void hideFailedView() {
        mLoadFailedView.setVisibility(View.GONE);
    }

    //判断当前网络是否正常
    @SuppressWarnings("deprecation")
    private boolean checkInternetConnection() { // 是否有网络可用
        ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports itself both available and connected;
        // with no active network it returns false.
        return (conManager.getActiveNetworkInfo() != null) && conManager.getActiveNetworkInfo().isAvailable() && conManager.getActiveNetworkInfo().isConnected();
    }

    @Override
    protected int getStatusBarColor() {
        // Returns a colour resource id, not a colour value, for the base class to use.
        return R.color.white;
    }
}
