/*
 * Radio button whose onDraw paints only a checked or unchecked background drawable. The drawable
 * is chosen from the checked state on every draw, pinned near the right edge and placed vertically
 * by the view's gravity. It does not call super.onDraw, so nothing else the radio button would
 * paint comes from this method.
 */
package com.pridevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.RadioButton;

import com.pridevio.cuotiben.R;

public class CTHCompoundButton extends RadioButton {

    @Override
    protected void onDraw(Canvas canvas) {
        Log.v("Alex", "overrride onDraw CTHCompoundButton");
        Drawable buttonDrawable;
        if(isChecked())
            buttonDrawable=getResources().getDrawable(R.drawable.radio_button_bg_checked);
        else
            buttonDrawable=getResources().getDrawable(R.drawable.radio_button_bg_unchecked);

        if (buttonDrawable != null) {
            final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            final int drawableHeight = buttonDrawable.getIntrinsicHeight();
            final int drawableWidth = buttonDrawable.getIntrinsicWidth();

            int top = 0;
            // Any gravity other than BOTTOM or CENTER_VERTICAL leaves the drawable at the top.
            switch (verticalGravity) {
                case Gravity.BOTTOM:
                    top = getHeight() - drawableHeight;
                    break;
                case Gravity.CENTER_VERTICAL:
                    top = (getHeight() - drawableHeight) / 2;
                    break;
            }

            int bottom = top + drawableHeight;
            int left = getWidth() - drawableWidth;
            int right = getWidth() - 5;

            // Bounds are trimmed by 5 px on the right and bottom. For example, a 100x60 view with
            // a vertically centered 30x40 drawable gets bounds (70, 10, 95, 45).
            buttonDrawable.setBounds(left, top, right, bottom - 5);
            buttonDrawable.draw(canvas);


        }
    }

    public CTHCompoundButton(Context context) {
        super(context);
    }

    public CTHCompoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CTHCompoundButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }



}
