/*
 * Base for the app's activities: onCreate tints the status bar with a subclass-chosen color
 * resource and asks for dark status-bar icons. Rx subscriptions collected in mDisposable are
 * disposed in onDestroy. A full-screen loading overlay is inflated on first use, attached over the
 * content view and then only shown or hidden.
 */
package com.torronex.gthkt.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.torronex.gthkt.R;
import com.torronex.gthkt.util.StatusBarUtil;
import com.torronex.gthkt.view.LoadingCircleView;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Subscriptions added here are disposed in onDestroy, and RxJava disposes anything added after
     * that at once.
     */
    protected CompositeDisposable mDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getStatusBarColor must return a color resource id, since it is resolved through
        // getColor.
        StatusBarUtil.setColor(this, getResources().getColor(getStatusBarColor()), 0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Call after setContentView; layouts without imageview_back get no handler.
     */
    protected void initBackView() {
        ImageView imageView = findViewById(R.id.imageview_back);
        if (imageView != null) {
            imageView.setOnClickListener((v) -> finish());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDisposable.dispose();
    }

    protected abstract int getStatusBarColor();

    /**
     * Built once, attached to android.R.id.content and kept; hideLoading only sets it GONE.
     */
    private FrameLayout mLoadingView;

    /**
     * Only the call that finds mLoadingView null inflates, attaches and starts the overlay; later
     * calls return without changing it.
     */
    public void showLoading() {
        if (mLoadingView == null) {
            mLoadingView = (FrameLayout) View.inflate(this, R.layout.view_loadingview, null);
            ViewGroup viewGroup = findViewById(android.R.id.content);
            if (viewGroup != null) {
                viewGroup.addView(mLoadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            }

            mLoadingView.setVisibility(View.VISIBLE);
            LoadingCircleView loadingCircleView = mLoadingView.findViewById(R.id.loadingview);
            loadingCircleView.startAnim();
        }
    }

    public void showClearLoading() {
        if (mLoadingView == null) {
            mLoadingView = (FrameLayout) View.inflate(this, R.layout.view_loadingview, null);
            ViewGroup viewGroup = findViewById(android.R.id.content);
            if (viewGroup != null) {
                viewGroup.addView(mLoadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // Unlike showLoading, the overlay background is cleared so the screen stays visible
            // behind the spinner.
            mLoadingView.setBackground(null);
            mLoadingView.setVisibility(View.VISIBLE);
            LoadingCircleView loadingCircleView = mLoadingView.findViewById(R.id.loadingview);
            loadingCircleView.startAnim();
        }
    }

    /**
     * Does nothing if no loading view was ever built; otherwise hides it and stops the animation.
     */
    public void hideLoading() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
            LoadingCircleView loadingCircleView = mLoadingView.findViewById(R.id.loadingview);
            loadingCircleView.stopAnim();
        }
    }

}
