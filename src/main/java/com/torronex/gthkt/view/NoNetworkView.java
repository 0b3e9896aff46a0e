/*
 * Shows the network-failure hint by inflating view_no_network into itself, with no state or
 * behavior of its own.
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
 * 提示网络异常
 */
public class NoNetworkView extends FrameLayout {

    /**
     * All four constructors end in init, so the hint appears however the view is created.
     */
    public NoNetworkView(@NonNull Context context) {
        super(context);
        init();
    }

    public NoNetworkView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoNetworkView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public NoNetworkView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Passing this with attachToRoot true makes the layout's views children of this frame.
        LayoutInflater.from(getContext()).inflate(R.layout.view_no_network, this, true);
    }
}
