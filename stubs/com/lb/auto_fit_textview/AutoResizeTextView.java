// Small replacement for AutoResizeTextView of the auto_fit_textview library, which Maven Central
// does not serve. Written from this app's callers and layouts: a TextView that keeps the text
// size last set on it (in the layout or by setTextSize) as its largest size, and shrinks the
// text until its widest line fits the view's width.
package com.lb.auto_fit_textview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 6f;

    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
    }

    /** A fixed-width TextView may keep its measure when only the text changes; refit anyway. */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (width <= 0) return;
        float fitting = fittingSize(width);
        if (fitting != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, fitting);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** The largest size, from maxTextSize down in 1 px steps, at which every line fits width. */
    private float fittingSize(int width) {
        float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        Paint paint = new Paint(getPaint());
        String[] lines = getText().toString().split("\n");
        float size = maxTextSize;
        while (size > min) {
            paint.setTextSize(size);
            float widest = 0;
            for (String line : lines) widest = Math.max(widest, paint.measureText(line));
            if (widest <= width) break;
            size = Math.max(min, size - 1);
        }
        return size;
    }
}
