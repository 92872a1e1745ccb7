/*
 * Lays out radio buttons in rows that wrap when the next button would cross the group's width.
 * onMeasure measures each child unconstrained and runs a row walk to count rows and set a height.
 * onLayout repeats the same walk over the laid-out width to position each child, so both walks
 * must keep the same arithmetic or height and placement disagree. Each slot is the child's width
 * plus horizontalPadding on both sides. Each row is the child's height plus verticalPadding above
 * and below.
 */
package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import com.pridevio.utils.CommonUtils;

public class AutoLineRadioGroup extends RadioGroup {

    private Context context;

    private static final int defaultSpacing = CommonUtils.dpToPx(10); //默认间距

    private static final int smallSpacing = CommonUtils.dpToPx(5); //默认间距

    private static final int outerMargin = CommonUtils.dpToPx(5); //外部边沿间距

    private static final int horizontalPadding = CommonUtils.dpToPx(4); //默认水平节点内距

    private static final int verticalPadding = CommonUtils.dpToPx(5); //默认垂直节点内距

    public AutoLineRadioGroup(Context context) {
        super(context);
        this.context = context;
    }

    public AutoLineRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int itemCount = getChildCount(); //返回AutoLineLayout布局中含有元素的个数
        int viewWidth = r - l; //返回加入到父容器中的AutoLineLayout最大宽度（这里依赖父容器传入的宽度）

        int currentLeft = outerMargin;
        int childHeight = 0;
        int row = 1;

        for (int i = 0; i < itemCount; i++) {

            View view = getChildAt(i); //获取AutoLineLayout布局中的元素
            int childWidth = view.getMeasuredWidth(); //获取元素的宽度
            childHeight = view.getMeasuredHeight(); //获取元素的高度

            // currentLeft is the right edge of the current slot, padding included. For example,
            // with outerMargin 5, horizontalPadding 4, width 100 and 40 px children, the first
            // gives 53 and is placed at 9..49. The second gives 101, and since 106 > 100 it wraps
            // to row 2 with currentLeft 53.
            currentLeft = currentLeft + 2* horizontalPadding + childWidth; //recalculate currentLeft

           /*
            行位置判断：如果当前位置加上外部边距大于最大宽度，则换行，重置currentLeft为外部边距+子元素宽度+2*水平节点内距
            */
            if (currentLeft + outerMargin > viewWidth){
                currentLeft = outerMargin + childWidth + 2* horizontalPadding;
                row ++;
            }

            // Rows are spaced by the current child's height, so rows line up only when all
            // children share a height.
            int currentBottom = row  * (2* verticalPadding  + childHeight);

            //布局子元素
            view.layout(  currentLeft - childWidth  - horizontalPadding,
                    currentBottom - childHeight - verticalPadding + outerMargin,
                    currentLeft  - horizontalPadding,
                    currentBottom - verticalPadding + outerMargin );

        }


    }

    /*
    重写测量流程，获得每个子元素的高度和宽度，和自定义宽度和高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int currentLeft = outerMargin;
        int row = 1;

        int viewWidth = MeasureSpec.getSize(widthMeasureSpec); //返回加入到父容器中的AutoLineLayout最大宽度（这里依赖父容器传入的宽度）
        int itemCount = getChildCount(); //返回AutoLineLayout布局中含有元素的个数
        int height = 0;

        //遍历子元素
        for (int i = 0; i < itemCount; i++) {
            View view = getChildAt(i);

            // Passing 0 for both specs means UNSPECIFIED, so each child reports its wanted size
            // whatever the group's own bounds.
            view.measure(0, 0);
            int childWidth = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();
            currentLeft = currentLeft + 2* horizontalPadding + childWidth;

            if (currentLeft + outerMargin > viewWidth){
                currentLeft = outerMargin + childWidth + 2* horizontalPadding;
                row ++;
            }

            // Only the last child's row and height set the result. With no children, height stays
            // 0 and the outer margins are not added.
            height = row  * (2* verticalPadding  + childHeight);
        }

        //对于头尾两个外部边距，上下边距各占5dp
        if(height > 0){
            height += outerMargin * 2;
        }

        setMeasuredDimension(viewWidth,height);
    }


}
