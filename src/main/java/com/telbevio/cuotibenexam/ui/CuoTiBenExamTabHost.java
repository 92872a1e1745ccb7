package com.telbevio.cuotibenexam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/** 错题本考试页的选项卡, 左右滑动时按序号切换 */
public class CuoTiBenExamTabHost extends TabHost {

	public CuoTiBenExamTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getTabCount() {
		return getTabWidget() == null ? 0 : getTabWidget().getTabCount();
	}
}
