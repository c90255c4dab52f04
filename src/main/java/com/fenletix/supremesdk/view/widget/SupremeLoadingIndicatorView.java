/*
 * Custom view that owns one BallClipRotateIndicator. It sizes the indicator to the padded content
 * area, draws it shifted by the padding, and stops its animators when the view leaves the window.
 */
package com.fenletix.supremesdk.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.fenletix.supremesdk.view.adapter.BallClipRotateIndicator;
import com.fenletix.supremesdk.view.adapter.Indicator;

/**
 * Spinner view drawing a BallClipRotateIndicator inside its padding. show() makes it visible and
 * starts the animation; detaching stops it.
 */
public class SupremeLoadingIndicatorView extends View {

    private final Indicator mIndicator = new BallClipRotateIndicator();

    public SupremeLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With this view as the drawable's callback, invalidateSelf in the indicator triggers a
        // redraw of this view.
        mIndicator.setCallback(this);
    }

    public void show() {
        setVisibility(VISIBLE);
        mIndicator.start();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Needed so that invalidations coming from mIndicator are accepted for this view.
        return who == mIndicator || super.verifyDrawable(who);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bounds cover only the content area, for example 100 wide with 10 padding on each
        // side gives 80, and onDraw supplies the offset.
        mIndicator.setBounds(0, 0, w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        // Moves the origin to the padding corner, so the indicator can draw from 0,0.
        // restoreToCount then undoes the shift.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        mIndicator.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ending the animators here stops them from running for a view that is no longer shown.
        mIndicator.stop();
        super.onDetachedFromWindow();
    }
}
