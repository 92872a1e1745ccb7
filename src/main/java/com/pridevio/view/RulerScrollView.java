/*
 * A ScrollView that reports each vertical scroll offset to one optional listener, set through
 * setOnScrollListener.
 */
package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class RulerScrollView extends ScrollView {
    // 滚动监听器
    public interface OnScrollListener {
        void onScrolled(int scrollY);
    }

    private OnScrollListener listener;

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    public RulerScrollView(Context context) {
        super(context);

    }

    public RulerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the new top offset t is passed on. With no listener set, scroll changes are not
        // reported anywhere.
        if (listener != null) {
            listener.onScrolled(t);
        }

    }

}
