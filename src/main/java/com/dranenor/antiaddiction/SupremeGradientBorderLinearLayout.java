/*
 * A LinearLayout that paints its own rounded background and a rounded border ring behind its
 * children. onSizeChanged and the width and radius setters rebuild two paths. backgroundPath is
 * the inset rounded rectangle, and borderPath is the outer rounded rectangle with backgroundPath
 * subtracted, which leaves only the ring. onDraw fills the background path with a solid paint,
 * fills the ring with a linear gradient from the top-left to the bottom-right corner, and then
 * lets LinearLayout draw. The colour setters only invalidate, because the gradient shader is
 * rebuilt on every draw.
 */
package com.dranenor.antiaddiction;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SupremeGradientBorderLinearLayout extends LinearLayout {

    /**
     * init sets both paints to FILL, because the border is drawn as the filled area between two
     * rounded rectangles rather than as a stroke.
     */
    private final Paint borderPaint;
    private final Paint backgroundPaint;
    private final Path borderPath;
    private final Path backgroundPath;

    /**
     * These start at zero and get values only when init receives attrs. backgroundPaint keeps the
     * default Paint colour unless init or setBackgroundAlpha sets it.
     */
    private float borderWidth = 0.0f; // 边框宽度
    private float cornerRadius = 0.0f; // 边框圆角半径
    private int startColor = 0; // 渐变起始颜色
    private int endColor = 0; // 渐变结束颜色
    private int backgroundColor = 0; // 背景颜色

    public SupremeGradientBorderLinearLayout(Context context) {
        super(context);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPath = new Path();
        backgroundPath = new Path();
        init(context, null);
    }

    public SupremeGradientBorderLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPath = new Path();
        backgroundPath = new Path();
        init(context, attrs);
    }

    public SupremeGradientBorderLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPath = new Path();
        backgroundPath = new Path();
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        backgroundPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStyle(Paint.Style.FILL);

        // Only views inflated with attributes get the preset values. The attribute values
        // themselves are never read: width and radius come from named dimen resources through
        // ResUtils.
        if (attrs != null) {
            borderWidth = ResUtils.getDimenValue(getContext(), "supreme_antiAddiction_dp_1");
            cornerRadius = ResUtils.getDimenValue(getContext(), "supreme_antiAddiction_dp_10");
            startColor = Color.parseColor("#FF6C22");
            endColor = Color.parseColor("#FF6C22");
            backgroundColor = Color.parseColor("#E6FFFFFF");
            backgroundPaint.setColor(backgroundColor);
        }

        // LinearLayout skips onDraw by default, so without this the background and border would
        // never be painted.
        setWillNotDraw(false); // 确保绘制有效
    }

    private float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePaths(w, h);
    }

    /**
     * Width and height are in pixels. When a setter calls this before layout they are 0, and
     * onSizeChanged rebuilds the paths once the real size is known.
     */
    private void updatePaths(int width, int height) {
        borderPath.reset();
        backgroundPath.reset();

        RectF rectF = new RectF(0, 0, width, height);
        borderPath.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
        RectF innerRectF = new RectF(borderWidth, borderWidth, width - borderWidth, height - borderWidth);
        // Reducing the inner radius by the border width keeps the ring an even thickness around
        // the curve. For example, a 10 px radius with a 1 px border gives an inner radius of 9 px,
        // and a border wider than the radius clamps it to 0, a square inner corner.
        float innerRadius = Math.max(0, cornerRadius - borderWidth); // 确保内圆角半径不小于 0
        backgroundPath.addRoundRect(innerRectF, innerRadius, innerRadius, Path.Direction.CW);

        // After this op, borderPath holds only the ring between the outer and inner outlines, so
        // filling it does not cover the background path.
        borderPath.op(backgroundPath, Path.Op.DIFFERENCE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制背景，使用单色填充
        canvas.drawPath(backgroundPath, backgroundPaint);
        // 设置渐变效果
        Shader shader = new LinearGradient(0, 0, getWidth(), getHeight(), startColor, endColor, Shader.TileMode.CLAMP);
        // A new LinearGradient is built on each draw from the current size and colours, along the
        // diagonal from (0,0) to (width,height). With equal start and end colours the border is
        // one flat colour.
        borderPaint.setShader(shader);
        // 绘制带渐变效果的边框
        canvas.drawPath(borderPath, borderPaint);
        // 调用父类的绘制方法
        super.onDraw(canvas);
    }

    public void setBorderWidth(float borderWidth) {
        // The argument is in dp and is stored in pixels: 2 dp at density 3.0 becomes 6 px. The
        // paths are rebuilt right away because onDraw only reads them.
        this.borderWidth = dpToPx(borderWidth);
        updatePaths(getWidth(), getHeight());
        invalidate();
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = dpToPx(cornerRadius);
        updatePaths(getWidth(), getHeight());
        invalidate();
    }

    public void setStartColor(int startColor) {
        // No path rebuild is needed, since onDraw makes a fresh shader from these colours each
        // time.
        this.startColor = startColor;
        invalidate();
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
        invalidate();
    }

    public void setBackgroundAlpha(int alpha) {
        // Replaces the background with white at the given alpha, so any earlier background colour
        // is lost. Color.argb expects alpha from 0 to 255.
        backgroundColor = Color.argb(alpha, 255, 255, 255);
        backgroundPaint.setColor(backgroundColor);
        invalidate();
    }
}
