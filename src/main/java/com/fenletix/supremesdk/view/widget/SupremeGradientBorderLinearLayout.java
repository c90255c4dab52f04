/*
 * Draws a rounded panel behind a LinearLayout's children: a filled inner rounded rectangle for the
 * background and a two-color diagonal gradient ring for the border. Both shapes are cached as
 * paths. updatePaths rebuilds them whenever the size, border width or corner radius changes, and
 * onDraw paints them. Preset sizes and colors are loaded only when the view is inflated with
 * attributes; otherwise they stay zero until the setters are called.
 */
package com.fenletix.supremesdk.view.widget;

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

import com.fenletix.supremesdk.common.ResUtils;

public class SupremeGradientBorderLinearLayout extends LinearLayout {

    /**
     * Filled rather than stroked, because the ring shape itself comes from borderPath; its
     * gradient shader is replaced on every draw.
     */
    private final Paint borderPaint;
    private final Paint backgroundPaint;
    private final Path borderPath;
    private final Path backgroundPath;
    /**
     * Border width and corner radius are held in pixels; the setters convert from dp.
     */
    private float borderWidth = 0;
    private float cornerRadius = 0;
    private int startColor = 0;
    private int endColor = 0;
    private int backgroundColor = 0;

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

        // Defaults are applied only when attributes exist, which is the inflation path; the
        // single-argument constructor leaves width, radius and colors at zero.
        if (attrs != null) {
            borderWidth = ResUtils.getDimenValue(getContext(), "supreme_sdk_dp_1");
            cornerRadius = ResUtils.getDimenValue(getContext(), "supreme_sdk_dp_10");
            startColor = Color.parseColor("#FF6C22");
            endColor = Color.parseColor("#F7EDD3");
            backgroundColor = Color.parseColor("#E6FFFFFF");
            backgroundPaint.setColor(backgroundColor);
        }
        // ViewGroups skip onDraw by default, so without this neither the background nor the border
        // would be painted.
        setWillNotDraw(false);
    }

    /**
     * Scales by screen density, e.g. 2 dp on a density-3 display gives 6 px.
     */
    private float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePaths(w, h);
    }

    private void updatePaths(int w, int h) {
        borderPath.reset();
        backgroundPath.reset();

        RectF outerRect = new RectF(0, 0, w, h);
        borderPath.addRoundRect(outerRect, cornerRadius, cornerRadius, Path.Direction.CW);

        // Inset by the border width on every side; e.g. 200x100 with a 3 px border gives
        // (3,3,197,97), and a 30 px corner radius then gives an inner radius of 27.
        RectF innerRect = new RectF(
                borderWidth,
                borderWidth,
                w - borderWidth,
                h - borderWidth
        );
        // Clamped at zero so that a border thicker than the corner radius still yields a valid
        // square-cornered inner shape.
        float innerRadius = Math.max(0, cornerRadius - borderWidth);
        backgroundPath.addRoundRect(innerRect, innerRadius, innerRadius, Path.Direction.CW);

        // Subtracting the inner shape leaves only the ring, so the border never paints over the
        // translucent background.
        borderPath.op(backgroundPath, Path.Op.DIFFERENCE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(backgroundPath, backgroundPaint);

        // Built on each draw so it always spans the current size and colors, running from top-left
        // to bottom-right; CLAMP holds the end colors beyond that diagonal.
        LinearGradient gradient = new LinearGradient(
                0, 0, getWidth(), getHeight(),
                startColor, endColor,
                Shader.TileMode.CLAMP
        );
        borderPaint.setShader(gradient);
        canvas.drawPath(borderPath, borderPaint);

        super.onDraw(canvas);
    }

    public void setBorderWidth(float widthDp) {
        this.borderWidth = dpToPx(widthDp);
        // Before layout the width and height are zero; onSizeChanged rebuilds the paths once real
        // sizes are known.
        updatePaths(getWidth(), getHeight());
        invalidate();
    }

    public void setCornerRadius(float radiusDp) {
        this.cornerRadius = dpToPx(radiusDp);
        updatePaths(getWidth(), getHeight());
        invalidate();
    }

    /**
     * Only invalidates, since onDraw recreates the gradient from the current colors.
     */
    public void setStartColor(int color) {
        this.startColor = color;
        invalidate();
    }

    public void setEndColor(int color) {
        this.endColor = color;
        invalidate();
    }

    public void setBackgroundAlpha(int alpha) {
        // Always white; alpha runs 0 to 255, e.g. 128 gives half-transparent white, and it
        // replaces any earlier background color.
        backgroundColor = Color.argb(alpha, 255, 255, 255);
        backgroundPaint.setColor(backgroundColor);
        invalidate();
    }
}
