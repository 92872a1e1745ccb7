package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/** 下拉选择框 (考试设置页的条件选择) */
public class ComboBox extends Spinner {

	public ComboBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
