/*
 * Shows the no-timetable hint by inflating view_no_kebiao into itself; it has no state or behavior
 * beyond that.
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
 * 提示没有课表
 */
public class NoKeBiaoView extends FrameLayout {

    /**
     * Every constructor calls init, so the hint is inflated whether the view is made in code or
     * from XML.
     */
    public NoKeBiaoView(@NonNull Context context) {
        super(context);
        init();
    }

    public NoKeBiaoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoKeBiaoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public NoKeBiaoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // attachToRoot true adds the inflated views as children of this frame.
        LayoutInflater.from(getContext()).inflate(R.layout.view_no_kebiao, this, true);
    }
}
