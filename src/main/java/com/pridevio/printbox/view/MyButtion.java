/*
 * A LinearLayout subclass that adds no behaviour of its own: each of its three constructors passes
 * its arguments straight to the matching LinearLayout constructor.
 */
package com.pridevio.printbox.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MyButtion extends LinearLayout {
    public MyButtion(Context context) {
        super(context);
    }

    public MyButtion(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public MyButtion(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
