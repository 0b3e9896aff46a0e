/*
 * Shows a scrollable text log for the player. Each constructor inflates the layout and sets up the
 * text view before any call to addLog. Each addLog call adds text to the end of what is already
 * shown.
 */
package com.torronex.gthkt.view;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torronex.gthkt.R;

/**
 * 播放日志
 */
public class PlayerLogView extends FrameLayout {

    private TextView mTextView;

    public PlayerLogView(@NonNull Context context) {
        super(context);
        init();
    }

    public PlayerLogView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayerLogView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PlayerLogView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_player_log, this, true);
        mTextView = findViewById(R.id.textview_log);
        // Lets the text view scroll by itself when the log grows taller than the view.
        mTextView.setMovementMethod(new ScrollingMovementMethod());
    }

    public void addLog(String log) {
        // Adds no separator, so callers must put line breaks in the text they pass.
        mTextView.append(log);
    }
}
