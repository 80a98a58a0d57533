/*
 * A ValueAnimator runs 0 to 1 and back, 20 seconds each way, and hands each value to frame, which
 * rebuilds the image matrix. setBitmap and size changes reset the picture to step 0 without
 * touching the animator; start and stop only run or cancel it, with isRunning following them.
 */
package com.we.vpn.app.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * Full-screen background that slowly pans and zooms its picture, back and forth, between start
 * and stop.
 */
public class TransitionView extends ImageView {
    public boolean isRunning = false;

    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    public TransitionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX makes the view draw with the matrix set in frame instead of fitting the image
        // itself.
        setScaleType(ScaleType.MATRIX);
        animator.setDuration(20000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                frame((Float) animation.getAnimatedValue());
            }
        });
    }

    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
        frame(0f);
    }

    public void start() {
        isRunning = true;
        animator.start();
    }

    public void stop() {
        isRunning = false;
        animator.cancel();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        frame(0f);
    }

    /**
     * Scales the picture to cover the view, zoomed by up to a fifth, and pans it across at step
     * 0 to 1.
     */
    private void frame(float step) {
        // Without a drawable or before layout there is nothing to fit; onSizeChanged calls frame
        // again once the size is known.
        if (getDrawable() == null || getWidth() == 0) {
            return;
        }
        float w = getDrawable().getIntrinsicWidth();
        float h = getDrawable().getIntrinsicHeight();
        // A 1000x500 image in a 1080x1920 view gives max(1.08, 3.84) = 3.84, so it covers the
        // height; at step 1 the scale grows to 4.608.
        float scale = Math.max(getWidth() / w, getHeight() / h) * (1f + 0.2f * step);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The horizontal offset moves from 0 at step 0 to aligning the right edges at step 1,
        // because the image is at least as wide as the view; vertically it stays centered.
        matrix.postTranslate((getWidth() - w * scale) * step, (getHeight() - h * scale) / 2);
        setImageMatrix(matrix);
    }
}
