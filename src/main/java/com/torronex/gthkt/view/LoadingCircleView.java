/*
 * Draws a 270-degree arc in a fixed color. While the animator runs, the arc turns one full circle
 * per second as its start angle moves and the view redraws. startAnim and stopAnim pair up through
 * mAnimator: null means stopped, so a startAnim after stopAnim builds a new animator. Detaching
 * from the window also stops it, so the endless animator does not outlive the view.
 */
package com.torronex.gthkt.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torronex.gthkt.R;

/**
 * 转圈的加载框: an arc turning round while the animation runs.
 */
public class LoadingCircleView extends View {
    private static final long ROUND_TIME = 1000;//转一圈的时间(毫秒)
    private static final float SWEEP_ANGLE = 270;

    private Paint mPaint;
    private RectF mRect = new RectF();
    /**
     * Degrees from 0 to 360; the value is kept after stopping, so the arc stays where it was.
     */
    private float mStartAngle;
    private ValueAnimator mAnimator;

    public LoadingCircleView(@NonNull Context context) {
        super(context);
        init();
    }

    public LoadingCircleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingCircleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LoadingCircleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(getContext().getColor(R.color.color_0073FB));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        // The stroke is a tenth of the side. The rect is inset by half the stroke, so the stroke's
        // outer edge stays inside the square. Example: a 100x100 view without padding draws in the
        // rect 5,5 to 95,95 with a 10-pixel stroke.
        float strokeWidth = size / 10;
        mPaint.setStrokeWidth(strokeWidth);
        // Centers the square in the padded area when the view is not square.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + strokeWidth / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + strokeWidth / 2;
        mRect.set(left, top, left + size - strokeWidth, top + size - strokeWidth);
        canvas.drawArc(mRect, mStartAngle, SWEEP_ANGLE, false, mPaint);
    }

    /**
     * A second call while turning changes nothing.
     */
    public void startAnim() {
        if (mAnimator != null) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0, 360);
        mAnimator.setDuration(ROUND_TIME);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(animation -> {
            // Each frame stores the new start angle and invalidates, which runs onDraw again.
            mStartAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    public void stopAnim() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnim();
    }
}
