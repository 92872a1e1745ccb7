/* Stand-in for MPAndroidChart 2.x (see utils/ValueFormatter): a bar chart drawn with Canvas. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {

	private boolean valueAboveBar = true;

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawValueAboveBar(boolean enabled) {
		valueAboveBar = enabled;
	}

	@Override
	protected void drawData(Canvas canvas, float left, float top, float step, float bottom, float max) {
		for (BarDataSet set : data.getDataSets()) {
			for (BarEntry e : set.getYVals()) {
				float x = left + step * e.getXIndex();
				float y = bottom - (bottom - top) * e.getVal() / max;
				paint.setColor(set.getColor());
				canvas.drawRect(x + step * 0.1f, y, x + step * 0.9f, bottom, paint);
				if (data.isDrawValuesEnabled()) {
					paint.setColor(set.getValueTextColor());
					canvas.drawText(set.format(e.getVal()), x + step * 0.3f, valueAboveBar ? y - 2 : y + paint.getTextSize(), paint);
				}
			}
		}
	}
}
