/*
 * Implements a text-view button that swaps among three background drawables and shrinks while
 * pressed, handling the touch stream itself. ACTION_DOWN shows the pressed background and posts a
 * delayed task that switches to the long-press background and scales the view to pressScale.
 * ACTION_UP, ACTION_CANCEL, or a move outside the bounds removes that task and restores the normal
 * background and full scale. The flags isLongPressing and isGestureCancelled are shared between
 * the touch handlers and the posted task, which runs on the looper of the thread that built the
 * Handler.
 */
package com.fenletix.agreement.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.gs.sdk.utils.ResourceUtils;
import com.fenletix.agreement2.R;

/**
 * 自定义按钮类，继承自 AppCompatTextView，用于实现多种效果的按钮
 */
public class GSCustomButton extends AppCompatTextView {

    // 存储不同状态下的背景图片
    private Drawable normalBackground;
    private Drawable pressedBackground;
    private Drawable longPressBackground;

    // 存储按下时缩放的比例
    private float pressScale = 0.95f;

    // 存储长按延迟时间
    private static final int LONG_PRESS_DELAY = 10; // 毫秒

    // 存储长按状态的标志
    private boolean isLongPressing = false;

    // 存储手势是否已被取消（移出按钮范围或收到取消事件）
    private boolean isGestureCancelled = false;

    // 存储Handler对象，用于延迟执行长按效果
    private final Handler longPressHandler = new Handler();

    // 存储长按任务的Runnable对象
    private final Runnable longPressRunnable = new Runnable() {
        // Runs LONG_PRESS_DELAY (10 ms) after ACTION_DOWN unless removed first; it marks the press
        // as long, shows longPressBackground and animates the scale over the same 10 ms.
        @Override
        public void run() {
            isLongPressing = true;
            setBackground(longPressBackground);
            // 应用长按效果：切换背景并缩放
            GSCustomButton.this.animate().scaleX(pressScale).scaleY(pressScale).setDuration(LONG_PRESS_DELAY).start();
        }
    };

    public GSCustomButton(Context context) {
        super(context);
        init(context, null);
    }

    public GSCustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GSCustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // 获取默认的背景图片
        normalBackground = getResources().getDrawable(ResourceUtils.getResourceID(context, "R.drawable.gs_agreement_btn_bg_orange"));
        // Defaults are looked up by name through ResourceUtils, so they come from the resources of
        // the given context; longPressBackground starts from the same name as normalBackground.
        pressedBackground = getResources().getDrawable(ResourceUtils.getResourceID(context, "R.drawable.gs_agreement_btn_bg_orange_click"));
        longPressBackground = getResources().getDrawable(ResourceUtils.getResourceID(context, "R.drawable.gs_agreement_btn_bg_orange"));

        // Only the XML constructors pass attrs; the one-argument constructor keeps the three
        // default drawables and a scale of 0.95.
        if (attrs != null) {
            // 获取自定义属性，未设置时保留默认背景
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GSCustomButton);
            Drawable customNormal = typedArray.getDrawable(R.styleable.GSCustomButton_normalBackground);
            if (customNormal != null) {
                normalBackground = customNormal;
            }
            Drawable customPressed = typedArray.getDrawable(R.styleable.GSCustomButton_pressedBackground);
            if (customPressed != null) {
                pressedBackground = customPressed;
            }
            Drawable customLongPress = typedArray.getDrawable(R.styleable.GSCustomButton_longPressBackground);
            if (customLongPress != null) {
                longPressBackground = customLongPress;
            }
            // Unlike the drawables, the scale is always read, falling back to 0.95 when the
            // attribute is absent; at 0.95 a 200 px wide button shrinks to 190 px.
            pressScale = typedArray.getFloat(R.styleable.GSCustomButton_pressScale, 0.95f);
            // The TypedArray must be recycled after the last read, so no getter may follow this
            // line.
            typedArray.recycle();
        }

        // Applied last so the view starts in the normal state whichever drawables were chosen
        // above.
        setBackground(normalBackground);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown();
                // Returning true claims the gesture so later MOVE, UP and CANCEL events reach this
                // view; the superclass never sees the down event.
                return true;
            case MotionEvent.ACTION_UP:
                handleActionUp();
                break;
            case MotionEvent.ACTION_CANCEL:
                handleActionCancel();
                break;
            case MotionEvent.ACTION_MOVE:
                // Coordinates are view-local, so a finger drifting past any edge cancels; this can
                // run on every further move, each time resetting background and scale.
                if (!isPointInView(event.getX(), event.getY())) {
                    handleActionCancel();
                }
                break;
        }

        // UP, CANCEL and MOVE still fall through to the superclass handling after the custom work.
        return super.onTouchEvent(event);
    }

    private void handleActionDown() {
        // 启动延迟执行的Runnable
        longPressHandler.postDelayed(longPressRunnable, LONG_PRESS_DELAY);
        setBackground(pressedBackground);
        // Both flags are reset per gesture so a cancel left over from the previous touch does not
        // affect this one.
        isGestureCancelled = false;
        isLongPressing = false;
    }

    private void handleActionUp() {
        // 取消长按任务
        cancelLongPress();

        // 取消长按效果
        this.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start();
        // Scale returns over 150 ms while the background switches at once.
        setBackground(normalBackground);

        // 如果不是长按状态，触发点击监听器
        if (!isLongPressing && !isGestureCancelled) {
            performClick();
        }
    }

    private void handleActionCancel() {
        // Set before cleanup so a later ACTION_UP in the same gesture sees it as cancelled and
        // does not call performClick.
        isGestureCancelled = true;
        // 取消长按任务
        cancelLongPress();

        // 恢复正常状态
        setBackground(normalBackground);

        // 取消长按效果
        this.animate().scaleX(1.0f).scaleY(1.0f).setDuration(LONG_PRESS_DELAY).start();
    }

    @Override
    public void cancelLongPress() {
        // Overrides the View method so handleActionUp and handleActionCancel drop any pending
        // long-press task; removing a task that is not queued has no effect.
        longPressHandler.removeCallbacks(longPressRunnable);
        isLongPressing = false;
    }

    private boolean isPointInView(float x, float y) {
        // Edges are inclusive: in a 100x40 view, x = 100 counts as inside and x = 100.5 does not.
        return x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight();
    }
}
