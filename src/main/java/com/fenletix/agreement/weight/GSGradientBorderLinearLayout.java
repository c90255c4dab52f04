/*
 * Draws a rounded panel behind a LinearLayout's children: a filled inner rounded rectangle and a
 * ring-shaped border around it painted with a diagonal two-colour gradient. init reads sizes and
 * colours from XML, onSizeChanged and the size setters rebuild the two paths, and onDraw paints
 * them before the superclass. Children are drawn after onDraw, so they appear on top of both
 * shapes. Border width and corner radius are stored in pixels, while the setters take dp and
 * convert them.
 */
package com.fenletix.agreement.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fenletix.agreement2.R;

public class GSGradientBorderLinearLayout extends LinearLayout {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path borderPath = new Path();
    private final Path backgroundPath = new Path();

    /**
     * Pixels; stays 0 when the view is built without attributes, as do the radius and colours
     * below.
     */
    private float borderWidth;
    private float cornerRadius;
    private int startColor;
    private int endColor;
    /**
     * Kept alongside backgroundPaint, whose colour is what onDraw actually uses.
     */
    private int backgroundColor;

    public GSGradientBorderLinearLayout(Context context) {
        super(context);
        init(context, null);
    }

    public GSGradientBorderLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GSGradientBorderLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // 设置画笔为填充模式
        backgroundPaint.setStyle(Paint.Style.FILL);
        // The border is filled rather than stroked because its path is already the ring between
        // the outer and inner shapes.
        borderPaint.setStyle(Paint.Style.FILL);

        if (attrs != null) {
            // 从XML属性中获取自定义设置
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GSGradientBorderLayout);

            // XML dimensions arrive in pixels; the 2 dp fallback becomes 6 px at density 3.
            borderWidth = a.getDimension(R.styleable.GSGradientBorderLayout_borderWidth, dpToPx(2f));
            cornerRadius = a.getDimension(R.styleable.GSGradientBorderLayout_cornerRadius, dpToPx(12f));
            startColor = a.getColor(R.styleable.GSGradientBorderLayout_borderStartColor, Color.parseColor("#FF6C22"));
            endColor = a.getColor(R.styleable.GSGradientBorderLayout_borderEndColor, Color.parseColor("#FF6C22"));
            backgroundColor = a.getColor(R.styleable.GSGradientBorderLayout_borderBackgroundColor, Color.parseColor("#E6FFFFFF")); // 默认90%白色

            backgroundPaint.setColor(backgroundColor); // 设置背景画笔的默认颜色

            a.recycle();
        }

        // 关键: 通知Android我们将自己绘制背景，以禁用默认的优化
        setWillNotDraw(false);
    }

    // 辅助方法: 将dp单位转换为px
    private float dpToPx(float dp) {
        // Example: 12 dp at density 2.0 gives 24 px.
        return dp * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both paths depend on the size, so they are rebuilt here before the first draw.
        updatePaths(w, h);
    }

    /**
     * 重新计算背景和边框的绘制路径
     * @param w 视图宽度
     * @param h 视图高度
     */
    private void updatePaths(int w, int h) {
        // Reset is needed because addRoundRect appends; without it old shapes would pile up on
        // each resize.
        borderPath.reset();
        backgroundPath.reset();

        // 1. 定义外部矩形和路径（包含边框）
        RectF outerRect = new RectF(0, 0, w, h);
        borderPath.addRoundRect(outerRect, cornerRadius, cornerRadius, Path.Direction.CW);

        // 2. 定义内部矩形和路径（不包含边框，用于绘制背景）
        RectF innerRect = new RectF(borderWidth, borderWidth, w - borderWidth, h - borderWidth);
        // Keeps the inner corners concentric: a 24 px radius with a 4 px border gives 20 px, and a
        // border wider than the radius clamps to 0, giving square inner corners.
        float innerRadius = Math.max(0, cornerRadius - borderWidth);
        backgroundPath.addRoundRect(innerRect, innerRadius, innerRadius, Path.Direction.CW);

        // 3. 从外部路径中减去内部路径，最终得到的就是`边框`本身的形状
        borderPath.op(backgroundPath, Path.Op.DIFFERENCE);
    }

    // 绘制方法
    @Override
    protected void onDraw(Canvas canvas) {
        // 1. 绘制背景
        canvas.drawPath(backgroundPath, backgroundPaint);

        // 2. 创建并应用渐变
        LinearGradient gradient = new LinearGradient(
                0, 0, getWidth(), getHeight(),
                startColor,
                endColor,
                Shader.TileMode.CLAMP
        );
        // A new gradient is built on each draw from the current size and colours, running from the
        // top-left to the bottom-right corner.
        borderPaint.setShader(gradient);

        // 3. 绘制边框
        canvas.drawPath(borderPath, borderPaint);

        // 4. 调用父类的onDraw
        super.onDraw(canvas);
    }


    // --- 公开的Setter方法，用于在代码中动态修改属性 ---

    public void setBorderWidth(float widthDp) {
        this.borderWidth = dpToPx(widthDp);
        // Uses the current size; before layout this is 0 by 0, and onSizeChanged rebuilds the
        // paths once a real size arrives.
        updatePaths(getWidth(), getHeight());
        invalidate();
    }

    public void setCornerRadius(float radiusDp) {
        this.cornerRadius = dpToPx(radiusDp);
        updatePaths(getWidth(), getHeight());
        invalidate();
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
        // Colour changes only need a redraw, since onDraw recreates the gradient and the paths
        // stay the same.
        invalidate();
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
        invalidate();
    }

    /**
     * 更新背景的透明度。
     * 这个方法只会改变背景颜色，不会影响到边框和子View。
     * @param alpha 0 (全透明) to 255 (不透明)
     */
    public void setBackgroundAlpha(int alpha) {
        // 以白色为底色设置Alpha通道
        this.backgroundColor = Color.argb(alpha, 255, 255, 255); // RGB为白色
        // The whole colour, including any RGB set in XML, is replaced by white with the given
        // alpha.
        this.backgroundPaint.setColor(this.backgroundColor);
        invalidate(); // 触发重绘
    }
}
