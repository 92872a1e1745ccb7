package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 分析报告各科页面的标签条: the app's PagerSlidingTabStrip.
 */
public class PagerSlidingTabStripForAnalyseReport extends PagerSlidingTabStrip {

	public PagerSlidingTabStripForAnalyseReport(Context context) {
		super(context);
	}

	public PagerSlidingTabStripForAnalyseReport(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
