/*
 * Forces the layout's width to a fixed share of the screen width: 88% when the screen is taller
 * than it is wide, and 55% otherwise. The width the parent offers is ignored, while height
 * measurement is left to LinearLayout.
 */
package com.pridevio.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

public class WeightedLinearLayout extends LinearLayout{
    private float widthScale;

    private float portraitRatio;
    private float landscapeRatio;

    public WeightedLinearLayout(Context context){
        super(context);
    }

    public WeightedLinearLayout(Context context, AttributeSet attrs){
        super(context, attrs);

        landscapeRatio = 0.55f;
        portraitRatio = 0.88f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        final Resources resources = getContext().getResources();
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        final int screenWidth = displayMetrics.widthPixels;
        final int screenHeight = displayMetrics.heightPixels;

        // Orientation is read from the display metrics, not from the parent's spec. For example, a
        // portrait screen 1080 px wide gives (int)(1080*0.88) = 950.
        boolean isPortrait = screenWidth < screenHeight;
        widthScale = isPortrait ? portraitRatio : landscapeRatio;
        final int myWidth = (int) (screenWidth * widthScale);

        // The EXACTLY mode makes LinearLayout and its children measure against this computed
        // width.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(myWidth, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
