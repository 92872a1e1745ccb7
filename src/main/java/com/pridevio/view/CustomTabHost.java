package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/**
 * 错题本页签 (MyTopicTabActivity 的 android:id/tabhost).
 */
public class CustomTabHost extends TabHost {

	public CustomTabHost(Context context) {
		super(context);
	}

	public CustomTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
