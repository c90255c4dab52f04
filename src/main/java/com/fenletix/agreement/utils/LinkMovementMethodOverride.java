/*
 * Makes ClickableSpans in a TextView respond to taps through a touch listener. It maps the touch
 * point to a character offset through the text layout and looks up spans at that offset. Down and
 * up events over a link are consumed, and only the up event fires the first span's onClick.
 */
package com.fenletix.agreement.utils;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * describe : 重写该类来处理URL的点击事件
 */
public class LinkMovementMethodOverride implements View.OnTouchListener {

    /**
     * 监听TextView上的ClickableSpan,实现链接部分点击监听
     *
     * @param v
     * @param event
     * @return
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The cast assumes the listener is attached only to a TextView.
        TextView textView = (TextView) v;
        CharSequence text = textView.getText();
        if (text instanceof Spanned) {
            Spanned buffer = (Spanned) text;
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                //减去所有padding值，得到点击区域相对于内容区域的距离
                x -= textView.getTotalPaddingLeft();
                y -= textView.getTotalPaddingTop();
                //加上滚动偏移，得到点击区域相对于内容部分左上角定点的距离
                x += textView.getScrollX();
                y += textView.getScrollY();

                Layout layout = textView.getLayout();
                // The content-relative y picks the line, and x picks the character offset within
                // that line.
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-length range returns the spans that cover that single offset.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP){
                        float lineWidthStart = layout.getLineWidth(line);
                        // getOffsetForHorizontal clamps to the line's end, so a tap in blank space
                        // right of a short line maps to its last character. Comparing x with the
                        // line width rejects such taps: with a 300 px line, a tap at x=420 fires
                        // nothing but is still consumed.
                        if (x <= lineWidthStart) {
                            ClickableSpan clickSpan = link[0];
                            clickSpan.onClick(textView);
                        }
                    }
                    // Other actions, such as moves, and taps off a link return false and are left
                    // to the view.
                    return true;
                }
            }
        }
        return false;
    }

}
