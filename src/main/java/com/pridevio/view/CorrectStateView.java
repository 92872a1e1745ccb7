package com.pridevio.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 答题卡的一格: the question's number, coloured by its state (0 answered/right, 1 half right, 2 wrong,
 * 3 not answered).
 */
public class CorrectStateView extends TextView {

	private static final int[] STATE_COLORS = {Color.parseColor("#4CAF50"), Color.parseColor("#FF9800"),
			Color.parseColor("#F44336"), Color.parseColor("#9E9E9E")};

	public CorrectStateView(Context context) {
		this(context, null);
	}

	public CorrectStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/** the number shown; bold when highlighted */
	public void setNumber(String number, boolean highlighted) {
		setText(number);
		getPaint().setFakeBoldText(highlighted);
	}

	/** the state 0..3; hollow: only the number is coloured, else the cell; selected: underlined */
	public void setState(int state, boolean hollow, boolean selected) {
		int color = STATE_COLORS[state];
		if (hollow) {
			setBackgroundColor(Color.TRANSPARENT);
			setTextColor(color);
		} else {
			setBackgroundColor(color);
			setTextColor(Color.WHITE);
		}
		getPaint().setUnderlineText(selected);
		invalidate();
	}
}
