/*
 * Base for animated spinner drawables. draw(Canvas) hands the subclass one shared anti-aliased
 * paint, and setAlpha and setColorFilter change only that paint, so subclasses pick them up
 * without extra code. start() builds the subclass's animators on first use, attaches any listener
 * stored through addUpdateListener, and runs them. stop() strips every listener and ends the
 * animators. isRunning() is true while any of them still runs.
 */
package com.fenletix.supremesdk.view.adapter;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Animated drawable for the loading spinner. Subclasses draw into their bounds with the given
 * paint and create their animators once; update listeners are attached on start and removed on
 * stop.
 */
public abstract class Indicator extends Drawable implements Animatable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Keyed by animator. A second call for the same animator replaces the earlier listener, so
     * each animator gets at most one listener per start.
     */
    private final HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> mUpdateListeners = new HashMap<>();
    /**
     * Null until the first start(). After that it is created only once, so every later start
     * reuses the same animator objects.
     */
    private ArrayList<ValueAnimator> mAnimators;

    public Indicator() {
        // Default colour for everything the subclass draws; setAlpha and setColorFilter adjust
        // this same paint later.
        mPaint.setColor(Color.parseColor("#FF6C22"));
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract ArrayList<ValueAnimator> onCreateAnimators();

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, mPaint);
    }

    @Override
    public void start() {
        // Building the animators lazily lets a subclass rely on its own fields being set up before
        // onCreateAnimators runs.
        if (mAnimators == null) {
            mAnimators = onCreateAnimators();
        }
        // Checked after creation, so calling start() again while animating neither attaches
        // listeners twice nor restarts the animators.
        if (isRunning()) {
            return;
        }
        for (ValueAnimator animator : mAnimators) {
            // Only animators that have a stored listener get one. The others still run but report
            // no updates here.
            ValueAnimator.AnimatorUpdateListener listener = mUpdateListeners.get(animator);
            if (listener != null) {
                animator.addUpdateListener(listener);
            }
            animator.start();
        }
        // Requests one draw straight away, before the first update listener fires.
        invalidateSelf();
    }

    @Override
    public void stop() {
        // stop() before any start() does nothing, because no animators exist yet.
        if (mAnimators == null) {
            return;
        }
        for (ValueAnimator animator : mAnimators) {
            // Listeners go first so that end() does not draw once more.
            animator.removeAllUpdateListeners();
            animator.end();
        }
    }

    @Override
    public boolean isRunning() {
        if (mAnimators == null) {
            return false;
        }
        for (ValueAnimator animator : mAnimators) {
            if (animator.isRunning()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Call before start(): the pairing is attached on every start(), and stop() detaches all
     * listeners again.
     */
    public void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
        mUpdateListeners.put(animator, listener);
    }

    public int getWidth() {
        return getBounds().width();
    }

    public int getHeight() {
        return getBounds().height();
    }

    /**
     * Public route for subclass listeners to request a redraw of this drawable.
     */
    public void postInvalidate() {
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public int getAlpha() {
        return mPaint.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, because setAlpha can make the shared paint partly
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
