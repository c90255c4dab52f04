/*
 * A TextView button that handles its own press feedback. A DOWN touch shows the pressed background
 * and schedules a Runnable that, after LONG_PRESS_DELAY, switches to the long-press background and
 * shrinks the view to pressScale. UP, CANCEL or a MOVE outside the bounds removes that Runnable
 * and restores the normal background and full scale, and an UP that was not cancelled calls
 * performClick. The touch handlers share isLongPressing and isGestureCancelled, and DOWN resets
 * both for each new gesture.
 */
package com.dranenor.antiaddiction;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class SupremeCustomButton extends TextView {

    private Drawable normalBackground;
    private Drawable pressedBackground;
    private Drawable longPressBackground;
    private float pressScale = 0.98f; // 按压缩放比例
    /**
     * Set by longPressRunnable, and cleared by both handleActionDown and cancelLongPress.
     */
    private boolean isLongPressing = false; // 长按标志
    /**
     * Cleared only by handleActionDown, so once set it holds until the next gesture starts.
     */
    private boolean isGestureCancelled = false;

    /**
     * Serves as both the postDelayed delay and the duration of the long-press and cancel scale
     * animations, so changing it changes both.
     */
    private static final int LONG_PRESS_DELAY = 10; // 长按时间阈值（毫秒）

    public SupremeCustomButton(Context context) {
        super(context);
        init(context, null);
    }

    public SupremeCustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SupremeCustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * attrs is not read. All three backgrounds are drawables looked up by name through ResUtils,
     * and the pressed and long-press states load the same shape resource.
     */
    private void init(Context context, AttributeSet attrs) {
        normalBackground = context.getResources().getDrawable(ResUtils.getDrawableId(context,"anti_btn_bg_orange_normal_shape"));
        pressedBackground = context.getResources().getDrawable(ResUtils.getDrawableId(context,"anti_btn_bg_orange_click_shape"));
        longPressBackground = context.getResources().getDrawable(ResUtils.getDrawableId(context,"anti_btn_bg_orange_click_shape"));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown();
                // Returning true without calling super keeps this view the target for the rest of
                // the gesture, and the superclass never sees the DOWN event.
                return true;

            case MotionEvent.ACTION_UP:
                if (!isGestureCancelled) {
                    handleActionUp();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Leaving the bounds resets the look and abandons the gesture, so a later UP
                // does not run handleActionUp.
                if (!isPointInView(event.getX(), event.getY())) {
                    isGestureCancelled = true;
                    handleActionCancel();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                handleActionCancel();
                break;
        }
        // UP, MOVE and CANCEL still reach the TextView handling after the custom work above.
        return super.onTouchEvent(event);
    }

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * creates the view.
     */
    private final Handler longPressHandler = new Handler();

    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            isLongPressing = true;
            setBackground(longPressBackground);
            animate().scaleX(pressScale).scaleY(pressScale).setDuration(LONG_PRESS_DELAY).start();
        }
    };

    private void handleActionDown() {
        // With LONG_PRESS_DELAY at 10, the long-press look replaces pressedBackground 10 ms after
        // DOWN, unless UP, CANCEL or an out-of-bounds MOVE removes the Runnable first.
        longPressHandler.postDelayed(longPressRunnable, LONG_PRESS_DELAY);
        setBackground(pressedBackground);
        isLongPressing = false;
        isGestureCancelled = false;
    }

    private void handleActionUp() {
        cancelLongPress();
        animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start();
        setBackground(normalBackground);
        if (!isLongPressing) {
            performClick();
        }
    }

    /**
     * Shared by ACTION_CANCEL and out-of-bounds MOVE. Every further MOVE outside the bounds calls
     * it again, and it never calls performClick.
     */
    private void handleActionCancel() {
        cancelLongPress();
        setBackground(normalBackground);
        animate().scaleX(1.0f).scaleY(1.0f).setDuration(LONG_PRESS_DELAY).start();
    }

    @Override
    public void cancelLongPress() {
        longPressHandler.removeCallbacks(longPressRunnable);
        isLongPressing = false;
    }

    /**
     * Read only when the long-press Runnable runs, so a new value takes effect on the next long
     * press.
     */
    public void setPressScale(float pressScale) {
        this.pressScale = pressScale;
    }

    public void setNormalBackground(Drawable normalBackground) {
        this.normalBackground = normalBackground;
    }

    public void setPressedBackground(Drawable pressedBackground) {
        this.pressedBackground = pressedBackground;
    }

    public void setLongPressBackground(Drawable longPressBackground) {
        this.longPressBackground = longPressBackground;
    }

    private boolean isPointInView(float x, float y) {
        // x and y are relative to the view and the edges count as inside: on a 100-px-wide view, x
        // = 100 is inside and x = 100.5 is outside.
        return x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight();
    }
}
