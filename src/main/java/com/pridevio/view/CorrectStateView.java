package com.pridevio.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 作业题号: 题号加状态的颜色 (0 对, 1 半对, 2 错, 3 未作答; 不标记时为默认颜色); 选中的题加粗.
 */
public class CorrectStateView extends TextView {

	private static final int[] STATE_COLORS = {Color.rgb(0x5b, 0xaf, 0x00), Color.rgb(0xff, 0x98, 0x00),
			Color.rgb(0xff, 0x4c, 0x4d), Color.GRAY};

	public CorrectStateView(Context context) {
		this(context, null);
	}

	public CorrectStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/** the topic's number; answered: drawn as answered */
	public void setNumber(String number, boolean answered) {
		setText(number);
	}

	/** state 0-3; marked: show its colour, else the default one */
	public void setState(int state, boolean marked, boolean redraw) {
		setTextColor(marked ? STATE_COLORS[Math.max(0, Math.min(3, state))] : Color.BLACK);
		if (redraw) {
			invalidate();
		}
	}

	public void setHighlighted(boolean highlighted, boolean redraw) {
		setSelected(highlighted);
		getPaint().setFakeBoldText(highlighted);
		if (redraw) {
			invalidate();
		}
	}
}
