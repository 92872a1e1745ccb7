package com.pridevio.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能滑动的ViewPager: pages change only through setCurrentItem (the previous/next buttons).
 */
public class NoSlidingViewPager extends ViewPager {

	public NoSlidingViewPager(Context context) {
		super(context);
	}

	public NoSlidingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
