/*
 * Draws a loading spinner as a stroked three-quarter arc. The arc turns once and pulses in size
 * every 750 ms. Two endlessly repeating animators write the scale and angle fields, then request a
 * redraw, and draw reads both fields.
 */
package com.fenletix.supremesdk.view.adapter;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

public class BallClipRotateIndicator extends Indicator {

    /**
     * Written by the scale animator and read by draw; 1.0 means full size.
     */
    float scaleFloat = 1.0f;

    /**
     * Rotation angle in degrees, swept from 0 to 360 by the rotate animator.
     */
    float degrees;

    @Override
    public void draw(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        float radius = getWidth() / 2;
        float circleRadius = getHeight() / 2;
        // Moving the origin to the centre makes scaling and rotation pivot there. For example,
        // 100x80 bounds give radius 50 and circleRadius 40, so the arc rect is (-38,-28,38,28).
        canvas.translate(radius, circleRadius);
        canvas.scale(scaleFloat, scaleFloat);
        canvas.rotate(degrees);
        // Three-quarter arc inset 12px from the bounds
        RectF rectF = new RectF(-radius + 12, -circleRadius + 12, radius - 12, circleRadius - 12);
        // Starting at -45 degrees and sweeping 270 leaves a 90-degree gap, and that gap is what
        // makes the rotation visible.
        canvas.drawArc(rectF, -45, 270, false, paint);
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // Shrinks to 60% and then 50% and returns to full size in each 750 ms cycle; a repeat
        // count of -1 loops forever.
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.6f, 0.5f, 1);
        scaleAnim.setDuration(750);
        scaleAnim.setRepeatCount(-1);
        addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scaleFloat = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        ValueAnimator rotateAnim = ValueAnimator.ofFloat(0, 180, 360);
        rotateAnim.setDuration(750);
        rotateAnim.setRepeatCount(-1);
        addUpdateListener(rotateAnim, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                degrees = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animators.add(scaleAnim);
        animators.add(rotateAnim);
        return animators;
    }
}
