/*
 * Inflates a notice that says the user lacks a named permission, and colours the permission name.
 * The layout is inflated in every constructor, so the text view exists before setPermissionText is
 * called. That method wraps the name in brackets, builds the full sentence around it, and applies
 * a colour span over the bracketed part only.
 */
package com.torronex.gthkt.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torronex.gthkt.R;

/**
 * 提示无权限
 */
public class NoPermissionView extends FrameLayout {
    private TextView mTextView;

    public NoPermissionView(@NonNull Context context) {
        super(context);
        init();
    }

    public NoPermissionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoPermissionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public NoPermissionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Attaches the inflated layout to this view, so the text view can be found on this view
        // directly.
        LayoutInflater.from(getContext()).inflate(R.layout.view_no_permission, this, true);
        mTextView = findViewById(R.id.textview_text);
    }

    public void setPermissionText(String permissionText) {
        // The brackets are counted in the coloured range, so they take the same colour as the
        // name.
        String bracketsPermissionText = "【" + permissionText + "】";
        String text = "您暂时没有" + bracketsPermissionText + "权限";
        SpannableString spannableString = new SpannableString(text);
        // The sentence prefix before the brackets is five characters long, so the span starts at
        // index 5.
        int start = 5;
        // For the name "abc", the bracketed text "【abc】" is 5 characters, so the span covers
        // indexes 5 to 10.
        int end = start + bracketsPermissionText.length();
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getContext().getColor(R.color.color_0073FB));
        // Exclusive at both ends, so text inserted at either edge later does not take the colour.
        spannableString.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextView.setText(spannableString);
    }
}
