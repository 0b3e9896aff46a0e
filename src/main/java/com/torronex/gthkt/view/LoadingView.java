/*
 * Wraps the spinning LoadingCircleView from the view_loading layout and passes start and stop
 * through to it. Callers control the animation without reaching into the layout.
 */
package com.torronex.gthkt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torronex.gthkt.R;

/**
 * 加载中，HintViewsHelper的加载框
 */
public class LoadingView extends FrameLayout {
    private LoadingCircleView mLoadingCircleView;

    public LoadingView(@NonNull Context context) {
        super(context);
        init();
    }

    public LoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // attachToRoot is true, so the layout's views become children of this FrameLayout and the
        // lookup below searches them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_loading, this, true);
        mLoadingCircleView = findViewById(R.id.loadingcircleview);
    }

    public void start() {
        // A repeated start while the arc is already turning has no effect.
        mLoadingCircleView.startAnim();
    }

    public void stop() {
        mLoadingCircleView.stopAnim();
    }
}
