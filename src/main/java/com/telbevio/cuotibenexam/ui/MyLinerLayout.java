/*
 * A LinearLayout that keeps an integer mode which callers set and read back; the value does not
 * change how the layout measures or draws.
 */
package com.telbevio.cuotibenexam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MyLinerLayout extends LinearLayout {

	/**
	 * Starts at 0 until setMode is called; any int is stored without a range check.
	 */
	private int mode = 0;

	public MyLinerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyLinerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLinerLayout(Context context) {
		super(context);
	}

	public void setMode(int value) {
		mode = value;
	}

	public int getMode() {
		return mode;
	}
}
