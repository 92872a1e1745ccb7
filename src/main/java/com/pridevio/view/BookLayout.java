package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** 翻页式的题目容器 (ProcessMyTopic 只声明了这个类型的字段) */
public class BookLayout extends FrameLayout {

	public BookLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
