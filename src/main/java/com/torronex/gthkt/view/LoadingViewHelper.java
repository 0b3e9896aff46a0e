/*
 * Shows and hides a full-screen loading overlay on top of a host activity's content. The overlay
 * is inflated once, on the first showLoading call, then kept and reused. Showing makes it visible
 * and starts the circle animation inside it; hiding makes it gone and stops that animation.
 */
package com.torronex.gthkt.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.torronex.gthkt.R;

public class LoadingViewHelper {
    /**
     * The host activity, used to inflate the overlay and to find its content frame.
     */
    private FragmentActivity mActivity;
    /**
     * Stays null until the first showLoading call; hideLoading uses this to do nothing before
     * then.
     */
    private FrameLayout mLoadingView;

    public LoadingViewHelper(FragmentActivity activity) {
        this.mActivity = activity;
    }

    public void showLoading() {
        //显示loading
        if (mLoadingView == null) {
            // Inflated with no parent, so it is attached by hand below with match-parent size to
            // cover the whole content area.
            mLoadingView = (FrameLayout) View.inflate(mActivity, R.layout.view_loadingview, null);
            ViewGroup rootView = mActivity.findViewById(android.R.id.content);
            if (rootView != null) {
                rootView.addView(mLoadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        // Runs on every call, so a hidden overlay is shown again without being inflated twice.
        mLoadingView.setVisibility(View.VISIBLE);
        //开始动画
        LoadingCircleView loadingCircleView = mLoadingView.findViewById(R.id.loadingview);
        loadingCircleView.startAnim();
    }

    public void hideLoading() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
            //停止动画
            LoadingCircleView loadingCircleView = mLoadingView.findViewById(R.id.loadingview);
            // Stopping here pairs with startAnim in showLoading, so the animation does not keep
            // running while the overlay is gone.
            loadingCircleView.stopAnim();
        }
    }
}
