/*
 * Arranges twelve image buttons in clock order on a circle around this frame's centre after each
 * normal layout pass, and gives each button an image level equal to its clock index.
 */
package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.pridevio.cuotiben.R;

/**
 * 把十二个按钮按钟点位置排成一圈的布局
 */
public class ExamWheelFrameLayout extends FrameLayout {
    /**
     * Array order is clock order, so index i sets both the image level and the angle step.
     */
    private static final int[] wheelButtonIds = {
            R.id.p12h, R.id.p1h, R.id.p2h, R.id.p3h, R.id.p4h,
            R.id.p5h, R.id.p6h, R.id.p7h, R.id.p8h, R.id.p9h,
            R.id.p10h, R.id.p11h,
    };


    public ExamWheelFrameLayout(Context context) {
        super(context);

    }

    public ExamWheelFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ExamWheelFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after super so that getWidth and getHeight hold the final size.
        layoutButtonsInCircle();
    }

    /**
     * 以布局中心为圆心,从12点开始顺时针每隔约30度放一个按钮
     */
    private void layoutButtonsInCircle() {
        final float w = getWidth();
        final float h = getHeight();

        FrameLayout.LayoutParams lp;

        for (int i = 0; i < wheelButtonIds.length; i++) {
            ImageButton ib = (ImageButton)
                    this.findViewById(wheelButtonIds[i]);
            ib.setImageLevel(i);
            lp = (LayoutParams) ib.getLayoutParams();
            // Radius is about 2.4 button widths; width 100 gives 290 minus 50, which is 240, and
            // subtracting half a width centres the button.
            lp.leftMargin = (int) (w / 2 + (5.8 * lp.width / 2 - lp.width / 2)
                    * Math.cos(1.57 - i * 0.52) - lp.width / 2 + 0);
            // Sine is subtracted because screen y grows downward; i 0 gives 1.57 (straight up), i
            // 3 gives 0.01 (three o'clock).
            lp.topMargin = (int) (h / 2 - (5.8 * lp.width / 2 - lp.width / 2)
                    * Math.sin(1.57 - i * 0.52) - lp.width / 2 + 0);
            ib.setLayoutParams(lp);
        }
    }


}
