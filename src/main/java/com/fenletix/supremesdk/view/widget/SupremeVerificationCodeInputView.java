/*
 * Numeric EditText limited to six characters that draws its own six boxes in place of the normal
 * text. A TextWatcher reports every edit and then the full code once six digits are present.
 * onDraw highlights the box where the next digit goes and centres one character in each filled
 * box. showInputSoft focuses the field and opens the keyboard after a short delay.
 */
package com.fenletix.supremesdk.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fenletix.supremesdk.common.ResUtils;

/**
 * Six-digit code field drawn as six boxes. onInput() follows every change and onComplete(code)
 * follows the sixth digit.
 */
public class SupremeVerificationCodeInputView extends EditText {

    /**
     * Drives the length filter, the box count and the completion check together.
     */
    private static final int CODE_LENGTH = 6;
    private final Drawable mNormalBox;
    private final Drawable mChooseBox;
    private OnInputListener mOnInputListener;

    public interface OnInputListener {
        void onComplete(String code);

        void onInput();
    }

    public SupremeVerificationCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNormalBox = ResUtils.getDrawable(context, "supreme_all_edit_normal_bg");
        mChooseBox = ResUtils.getDrawable(context, "supreme_all_edit_choose_bg");
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter caps the text at six, so afterTextChanged never sees more than
        // CODE_LENGTH characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setCursorVisible(false);
        // The default background and the hidden cursor would fight with the boxes drawn in onDraw.
        setBackground(null);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With no listener set, edits still change the boxes but nothing is reported.
                if (mOnInputListener == null) {
                    return;
                }
                mOnInputListener.onInput();
                // onComplete fires on every change that leaves exactly six characters, including a
                // change that keeps the length at six.
                if (s.length() == CODE_LENGTH) {
                    mOnInputListener.onComplete(s.toString());
                }
            }
        });
    }

    public void setOnInputListener(OnInputListener listener) {
        mOnInputListener = listener;
    }

    public void clearCode() {
        // Clearing also runs afterTextChanged, so the listener gets onInput with an empty code.
        setText("");
    }

    /**
     * Posted, because the page is not attached yet when it opens.
     */
    public void showInputSoft() {
        // Focus and the keyboard request wait 200 ms on the view's message queue.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(SupremeVerificationCodeInputView.this, 0);
                }
            }
        }, 200);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The boxes stay put however the text scrolls.
        canvas.translate(getScrollX(), getScrollY());
        // The text is drawn here, character by character, because super.onDraw is never called.
        String code = getText().toString();
        // Worked example for a width of 600: gap = 20 and box = (600 - 5 * 20) / 6 = 83 after
        // integer division.
        int gap = getWidth() / 30;
        int box = (getWidth() - gap * (CODE_LENGTH - 1)) / CODE_LENGTH;
        int height = getHeight();
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative and descent positive, so subtracting their mean from the mid-height
        // centres the glyphs vertically.
        float baseline = height / 2f - (paint.descent() + paint.ascent()) / 2f;
        for (int i = 0; i < CODE_LENGTH; i++) {
            // With those numbers the boxes start at 0, 103, 206, 309, 412 and 515. The last ends
            // at 598, leaving the 2 px lost to rounding on the right.
            int left = i * (box + gap);
            // The box of the next digit is highlighted.
            Drawable bg = i == code.length() ? mChooseBox : mNormalBox;
            // Box heights always fill the view's full height.
            bg.setBounds(left, 0, left + box, height);
            bg.draw(canvas);
            // Only boxes below the current length get a digit; the box at index code.length() is
            // the highlighted empty one.
            if (i < code.length()) {
                canvas.drawText(code.substring(i, i + 1), left + box / 2f, baseline, paint);
            }
        }
    }
}
