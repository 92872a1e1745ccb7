/*
 * Arranges children in left-to-right rows that wrap against a configurable maximum width.
 * onMeasure measures each child with AT_MOST specs built from maxWidth and maxHeight. onLayout
 * then reads those measured sizes and places children with fixed 10 px edge offsets and 20 px
 * gaps. Both bounds start at zero, so the setters should run before children are expected to have
 * sizes. Each setter requests a new measure and layout pass.
 */
package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class AutoLineLinearLayout extends ViewGroup {

    /**
     * Upper bound for the AT_MOST width spec of every child, and the wrap limit in onLayout.
     */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;

        requestLayout();
    }

    private int maxWidth;
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;

        requestLayout();
    }

    private int maxHeight;

    public AutoLineLinearLayout(Context context) {
        super(context);
    }

    public AutoLineLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLineLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = maxWidth;
        int len = this.getChildCount();
        int cl = 10, ct = 10, cr = 0, cb = 0;
        for (int i = 0; i < len; i++) {
            View v = getChildAt(i);
            int cw = v.getMeasuredWidth();
            int ch = v.getMeasuredHeight();

            int margin = width - cl;
            // A child stays on the current row only if the width left from cl still holds it plus
            // 10 px. For example, with maxWidth 200 and 80 px children, the first goes at 10..90
            // (cl becomes 110). The second fits because 90 >= 90 and goes at 110..190. The third
            // wraps because 200 - 210 is negative.
            if (margin >= cw + 10) {
                cr = cl + cw;
                cb = ct + ch;
                v.layout(cl, ct, cr, cb);
                cl = cl + cw + 20;
            } else {
                // The row step uses the height of the child being moved plus a 20 px gap, not the
                // height of the row above.
                ct += ch + 20;
                cb = ct + ch;
                cl = 10;
                cr = cl + cw;
                v.layout(cl, ct, cr, cb);
                cl = cl + cw + 20;
            }
        }
    }

    @Override
    @SuppressWarnings("SuspiciousNameCombination")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = maxWidth;
        int height = maxHeight;
        width = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);

        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            v.measure(width, height);
        }
        int mw = widthMeasureSpec;
        int mh = heightMeasureSpec;
        setMeasuredDimension(mw,mh);
    }
}
