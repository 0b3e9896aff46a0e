/*
 * Shows a load-failure view with a reload control that forwards each click to an optional
 * ClickListener; without a listener the clicks do nothing.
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
 * @Description: 加载失败显示的View
 *
 */

public class LoadFailedView extends FrameLayout {

    /**
     * Null until setClickListener is called; it is read at click time, so it can be set after the
     * view is created.
     */
    private ClickListener mListener;

    public interface ClickListener {
        void onClick();
    }

    public LoadFailedView(@NonNull Context context) {
        super(context);
        init();
    }

    public LoadFailedView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadFailedView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LoadFailedView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // All four constructors call this method, so the layout and click handler are in place
        // however the view is created.
        LayoutInflater.from(getContext()).inflate(R.layout.view_load_failed, this, true);
        findViewById(R.id.textview_reload).setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onClick();
            }
        });
    }

    public void setClickListener(ClickListener listener) {
        // Replaces any earlier listener, and passing null turns reload clicks into no-ops.
        this.mListener = listener;
    }
}
