/*
 * A TextView that acts as a pressable button with orange backgrounds by default. ACTION_DOWN swaps
 * in the pressed background and, 10 ms later, the long-press background plus a slight shrink.
 * ACTION_UP restores the normal look and calls performClick. Sliding outside the bounds or
 * ACTION_CANCEL marks the gesture as cancelled, which suppresses the click on the following
 * ACTION_UP. isGestureCancelled lives across these events and is reset on each ACTION_DOWN.
 */
package com.fenletix.supremesdk.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenletix.supremesdk.common.ResUtils;

public class SupremeCustomButton extends AppCompatTextView {
    /**
     * 10 ms, so the long-press state, with its background and shrink, applies almost as soon as
     * the finger lands.
     */
    private static final int LONG_PRESS_DELAY = 10; // 长按延迟
    private float pressScale = 0.98f; // 按压时的缩放比例
    private Drawable normalBackground;
    private Drawable pressedBackground;
    private Drawable longPressBackground;
    private boolean isLongPressing = false;
    private boolean isGestureCancelled = false; // 手势是否已取消
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, normally
     * the UI thread.
     */
    private final Handler longPressHandler = new Handler();
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            isLongPressing = true;
            setBackground(longPressBackground); // 设置长按背景
            // This 10 ms scale is the only place the button shrinks; handleActionUp and
            // handleActionCancel restore scale 1.0.
            animate().scaleX(pressScale).scaleY(pressScale).setDuration(10).start(); // 设置按压效果
        }
    };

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

    private void init(Context context, AttributeSet attrs) {
        // 加载默认背景
        normalBackground = ResUtils.getDrawable(context,"supreme_btn_bg_orange_normal_shape");
        pressedBackground = ResUtils.getDrawable(context,"supreme_btn_bg_orange_click_shape");
        // Pressed and long-press use the same drawable by default. normalBackground is not applied
        // here, so the XML or theme background stays until the first release.
        longPressBackground = ResUtils.getDrawable(context,"supreme_btn_bg_orange_click_shape");

    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown();
                // Returning true without calling super on ACTION_DOWN keeps later events of the
                // gesture coming to this view.
                return true; // 返回 true 表示事件已被处理
            case MotionEvent.ACTION_UP:
                handleActionUp();
                break;
            case MotionEvent.ACTION_MOVE:
                // 检查是否滑出控件
                if (!isPointInView(event.getX(), event.getY())) {
                    // Marks the gesture cancelled on the first move outside the bounds; moving
                    // back inside does not undo this.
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
        isGestureCancelled = false; // 重置取消状态
    }

    private void handleActionUp() {
        // cancelLongPress() clears isLongPressing before the check below, so performClick() runs
        // on every ACTION_UP unless the gesture was cancelled.
        cancelLongPress(); // 取消长按计时
        // Restores scale over 150 ms on release, while cancel restores it in 10 ms.
        animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start(); // 恢复原状
        setBackground(normalBackground); // 恢复正常背景
        if (!isLongPressing && !isGestureCancelled) {
            performClick(); // 处理点击事件
        }
    }

    private void handleActionCancel() {
        isGestureCancelled = true; // 标记手势已取消
        cancelLongPress(); // 取消长按计时
        setBackground(normalBackground); // 恢复正常背景
        animate().scaleX(1.0f).scaleY(1.0f).setDuration(10).start(); // 恢复原状
    }

    @Override
    public void cancelLongPress() {
        longPressHandler.removeCallbacks(longPressRunnable); // 清除长按检测
        isLongPressing = false; // 重置长按状态
    }

    public void setPressScale(float pressScale) {
        this.pressScale = pressScale; // 设置按压时的缩放比例
    }

    /**
     * Takes effect at the next release or cancel, not immediately.
     */
    public void setNormalBackground(Drawable background) {
        normalBackground = background; // 设置正常背景
    }

    public void setPressedBackground(Drawable background) {
        pressedBackground = background; // 设置按压背景
    }

    public void setLongPressBackground(Drawable background) {
        longPressBackground = background; // 设置长按背景
    }

    // 检查事件是否仍在控件范围内
    private boolean isPointInView(float x, float y) {
        // Uses view-local coordinates with inclusive edges. Example: with width 200, x = 200
        // counts as inside and x = 201 as outside.
        return x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight();
    }
}
