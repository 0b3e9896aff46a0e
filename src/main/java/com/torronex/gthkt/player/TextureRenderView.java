/*
 * Sizes a TextureView to the video's aspect ratio. setVideoSize and setAspectRatio store their
 * values and request a layout. onMeasure then shrinks one side so the picture fits inside the
 * space the parent offers.
 */
package com.torronex.gthkt.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 视频画面. Measures itself to the video's aspect ratio once the video size is known.
 */
public class TextureRenderView extends TextureView {
    /**
     * 0: fit inside the parent keeping the video's ratio; any other value fills the parent.
     */
    public static final int AR_ASPECT_FIT_PARENT = 0;

    private int mAspectRatio = AR_ASPECT_FIT_PARENT;
    private int mVideoWidth;
    private int mVideoHeight;

    public TextureRenderView(@NonNull Context context) {
        super(context);
    }

    public TextureRenderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TextureRenderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextureRenderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        // Zero or negative sizes are ignored, and a size equal to the stored one triggers no
        // layout pass.
        if (videoWidth > 0 && videoHeight > 0 && (videoWidth != mVideoWidth || videoHeight != mVideoHeight)) {
            mVideoWidth = videoWidth;
            mVideoHeight = videoHeight;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the parent's size for EXACTLY and AT_MOST specs, and uses the video
        // size only when the spec is UNSPECIFIED.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mAspectRatio == AR_ASPECT_FIT_PARENT && mVideoWidth > 0 && mVideoHeight > 0
                && width > 0 && height > 0) {
            // 按视频长宽比缩放到父布局内
            if (mVideoWidth * height > width * mVideoHeight) {
                height = width * mVideoHeight / mVideoWidth;
            } else {
                width = height * mVideoWidth / mVideoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}
