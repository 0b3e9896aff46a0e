/*
 * Abstract click listener that forwards a click only when the same view was not clicked within the
 * interval. One instance can serve several views, and each view is timed separately.
 */
package com.torronex.gthkt.util;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 防止连击的click listener
 * 记住View上一次的点击时间，在minimumIntervalMillis时间间隔内，此方法返回的Click Listener不响应点击。
 * 超过minimumIntervalMillis时间段，正常响应用户点击事件
 */
public abstract class DebouncedOnClickListener implements View.OnClickListener {
    private final long minimumIntervalMillis;
    /**
     * Weak keys let a view be garbage-collected even though its last click time is remembered.
     */
    private Map<View, Long> lastClickMap;

    public DebouncedOnClickListener(long minimumIntervalMillis) {
        this.minimumIntervalMillis = minimumIntervalMillis;
        this.lastClickMap = new WeakHashMap<View, Long>();
    }

    /**
     * 实现防连击的click事件，如果在时间间隔内，不响应这个事件，如果超过时间间隔，则正常响应事件。
     *
     * @param clickedView 点击的view
     */
    public abstract void onDebouncedClick(View clickedView);

    @Override
    public void onClick(View clickedView) {
        Long previousClickTimestamp = lastClickMap.get(clickedView);
        long currentTimestamp = SystemClock.uptimeMillis();

        // The time is stored even for a swallowed click, so steady tapping keeps extending the
        // block. With a 500 ms interval, taps at 0, 400 and 800 fire only at 0, and a gap of
        // exactly 500 is also swallowed.
        lastClickMap.put(clickedView, currentTimestamp);
        if (previousClickTimestamp == null ||
                Math.abs(currentTimestamp - previousClickTimestamp) > minimumIntervalMillis) {
            onDebouncedClick(clickedView);
        }
    }
}
