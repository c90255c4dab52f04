/*
 * A pressable TextView with the same touch state machine as SupremeCustomButton but no default
 * drawables and no shrink. The runnable that fires 10 ms after ACTION_DOWN only swaps in the
 * long-press background. Backgrounds come only from the setters; any that are never set stay null,
 * and setBackground(null) then clears the view's background.
 */
package com.fenletix.supremesdk.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

public class SupremeDrawableButton extends AppCompatTextView {
    private static final int LONG_PRESS_DELAY = 10; // 长按延迟
    private Drawable normalBackground;
    private Drawable pressedBackground;
    private Drawable longPressBackground;
    private boolean isLongPressing = false;
    private boolean isGestureCancelled = false;
    private final Handler longPressHandler = new Handler();
    /**
     * Unlike the custom button, this only changes the background and does not scale the view.
     */
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            isLongPressing = true;
            setBackground(longPressBackground); // 设置长按背景
        }
    };

    public SupremeDrawableButton(Context context) {
        super(context);
        init(context, null);
    }

    public SupremeDrawableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SupremeDrawableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Intentionally loads nothing, so all three backgrounds are null until their setters are
     * called.
     */
    private void init(Context context, AttributeSet attrs) {
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown();
                return true; // 返回 true 表示事件已被处理
            case MotionEvent.ACTION_UP:
                handleActionUp();
                break;
            case MotionEvent.ACTION_MOVE:
                // 检查是否滑出控件
                if (!isPointInView(event.getX(), event.getY())) {
                    handleActionCancel();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                handleActionCancel();
                break;
        }
        // 除 DOWN 外的事件交给父类处理
        return super.onTouchEvent(event);
    }

    private void handleActionDown() {
        longPressHandler.postDelayed(longPressRunnable, LONG_PRESS_DELAY); // 开始计时，用于检测长按
        setBackground(pressedBackground); // 设置按压背景
        isLongPressing = false; // 重置长按状态
        isGestureCancelled = false;
    }

    private void handleActionUp() {
        // cancelLongPress() clears isLongPressing first, so performClick() runs on every
        // ACTION_UP whose gesture was not cancelled.
        cancelLongPress(); // 取消长按计时
        // Restores scale 1.0, which nothing in this class changes.
        animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start(); // 恢复原状
        setBackground(normalBackground); // 恢复正常背景
        if (!isLongPressing && !isGestureCancelled) {
            performClick(); // 处理点击事件
        }
    }

    private void handleActionCancel() {
        // Suppresses performClick on the ACTION_UP that follows.
        isGestureCancelled = true;
        cancelLongPress(); // 取消长按计时
        setBackground(normalBackground); // 恢复正常背景
        animate().scaleX(1.0f).scaleY(1.0f).setDuration(10).start(); // 恢复原状
    }

    @Override
    public void cancelLongPress() {
        longPressHandler.removeCallbacks(longPressRunnable); // 清除长按检测
        isLongPressing = false; // 重置长按状态
    }

    /**
     * Applies the background immediately as well as storing it, so the button shows it before any
     * touch.
     */
    public void setNormalBackground(Drawable background) {
        normalBackground = background;
        setBackground(background);
    }

    public void setPressedBackground(Drawable background) {
        pressedBackground = background; // 设置按压背景
    }

    public void setLongPressBackground(Drawable background) {
        longPressBackground = background; // 设置长按背景
    }

    // 检查事件是否仍在控件范围内
    private boolean isPointInView(float x, float y) {
        // Inclusive bounds in view-local coordinates, matching SupremeCustomButton.
        return x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight();
    }
}
