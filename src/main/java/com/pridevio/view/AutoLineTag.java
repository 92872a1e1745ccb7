/*
 * Places children in wrapping rows with fixed pixel margins and gaps. onMeasure gives each child
 * the item padding, measures it unconstrained and walks the rows to get a total height. onLayout
 * walks the same rows over the laid-out width to position children. Every child must be a
 * RadioButton, since onLayout casts each one.
 */
package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class AutoLineTag extends LinearLayout {

    private Context context;
    private static final int unusedSpacing = 10;
    private static final int outerMarginY = 10;
    private static final int outerMarginX = 10;
    private static final int itemVerticalPadding = 10;
    private static final int itemHorizontalPadding = 20;

    public AutoLineTag(Context context) {
        super(context);
        this.context = context;
    }

    public AutoLineTag(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childRight = 0;
        int row = 1;
        int childBottom = 0;
        int itemCount = getChildCount(); //返回AutoLineLayout布局中含有元素的个数
        int viewWidth = r - l; //返回父容器中的AutoLineLayout最大宽度（依赖父容器传入的宽度）

        childRight = outerMarginX;

        for (int i = 0; i < itemCount; i++) {
            RadioButton childView = (RadioButton) getChildAt(i);
            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();

            // childRight is the slot's right edge including a trailing 20 px gap. In a 200 px view
            // with 70 px children, the first gives 100 and is laid at 20..90. The second gives
            // 190, and 200 is not over 200, so it stays at 110..180. The third gives 280 and wraps
            // to row 2 with childRight 100.
            childRight += childWidth + itemHorizontalPadding;

            if (childRight + outerMarginX > viewWidth){
                childRight = outerMarginX  + childWidth + itemHorizontalPadding;
                row++;
            }

            // With row 1 and a 40 px child, childBottom is 60, so after subtracting outerMarginY
            // the child spans 10 to 50.
            childBottom = row * (2 * itemVerticalPadding + childHeight);

            //布局子元素
            childView.layout( childRight - childWidth - outerMarginX,
                    childBottom - childHeight  - outerMarginY,
                    childRight - outerMarginX, childBottom - outerMarginY );
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int row = 1;
        int childRight = 0;
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int itemCount = getChildCount();
        int totalHeight = 0;

        childRight = outerMarginX;

        for (int i = 0; i < itemCount; i++) {
            View childView = getChildAt(i);
            // Padding is reset on every measure pass, replacing any padding set on the child
            // elsewhere.
            childView.setPadding(itemHorizontalPadding,itemVerticalPadding,itemHorizontalPadding,itemVerticalPadding);
            childView.measure(0, 0);
            int childWidth = childView.getMeasuredWidth();

            int childHeight = childView.getMeasuredHeight();

            childRight += childWidth + itemHorizontalPadding;

            if (childRight + outerMarginX > viewWidth){
                childRight = outerMarginX  + childWidth + itemHorizontalPadding;
                row++;
            }

            // Height comes only from the last child's row and height; no children gives 0.
            totalHeight = row * (2 * itemVerticalPadding + childHeight);
        }

        setMeasuredDimension(viewWidth,totalHeight);
    }

}
