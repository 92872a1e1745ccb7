package com.pridevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pridevio.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 成绩波动图: the values of the data (keys in ascending order) as a line or bars, between 0 and the max value,
 * with a grid line at each step.
 */
public class SelfExamWaveView extends View {

	public enum Mstyle {
		Line, Curve, Bar
	}

	private Map<Double, Double> data;
	private double maxValue = 10;
	private double stepValue = 1;
	private int topMargin;
	private int bottomMargin;
	private Mstyle style = Mstyle.Line;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SelfExamWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(3);
	}

	public void setUp(Map<Double, Double> data, double maxValue, double stepValue, String xUnit, String yUnit,
			Boolean isBar) {
		this.data = data;
		this.maxValue = maxValue;
		this.stepValue = stepValue;
		style = isBar ? Mstyle.Bar : Mstyle.Line;
	}

	public void setData(Map<Double, Double> data) {
		this.data = data;
		invalidate();
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public void setStepValue(double stepValue) {
		this.stepValue = stepValue;
	}

	public void setTopMargin(int topMargin) {
		this.topMargin = topMargin;
	}

	public void setBottomMargin(int bottomMargin) {
		this.bottomMargin = bottomMargin;
	}

	public void setStyle(Mstyle style) {
		this.style = style;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int bottom = getHeight() - bottomMargin;
		if (data == null || data.isEmpty() || maxValue <= 0 || bottom <= topMargin) {
			return;
		}
		paint.setColor(Color.LTGRAY);
		for (double v = 0; stepValue > 0 && v <= maxValue; v += stepValue) {
			float y = (float) (bottom - (bottom - topMargin) * v / maxValue);
			canvas.drawLine(0, y, getWidth(), y, paint);
		}
		paint.setColor(Color.rgb(0x2b, 0xb7, 0xa9));
		ArrayList<?> keys = new DisplayUtils().sortKeys(data);
		float step = getWidth() / (float) (keys.size() + 1);
		float lastX = 0, lastY = 0;
		for (int i = 0; i < keys.size(); i++) {
			double value = Math.min(maxValue, data.get(keys.get(i)));
			float x = step * (i + 1);
			float y = (float) (bottom - (bottom - topMargin) * value / maxValue);
			if (style == Mstyle.Bar) {
				canvas.drawRect(x - step / 4, y, x + step / 4, bottom, paint);
			} else if (i > 0) {
				canvas.drawLine(lastX, lastY, x, y, paint);
			}
			lastX = x;
			lastY = y;
		}
	}
}
