/* Stand-in for MPAndroidChart 2.x (see utils/ValueFormatter): a line chart drawn with Canvas. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends BarLineChartBase<LineData> {

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawData(Canvas canvas, float left, float top, float step, float bottom, float max) {
		for (LineDataSet set : data.getDataSets()) {
			float lastX = 0, lastY = 0;
			for (int i = 0; i < set.getYVals().size(); i++) {
				Entry e = set.getYVals().get(i);
				float x = left + step * (e.getXIndex() + 0.5f);
				float y = bottom - (bottom - top) * e.getVal() / max;
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(set.getLineWidth());
				paint.setColor(set.getColor());
				if (i > 0) {
					canvas.drawLine(lastX, lastY, x, y, paint);
				}
				paint.setStyle(Paint.Style.FILL);
				if (set.isDrawCirclesEnabled()) {
					paint.setColor(set.getCircleColor());
					canvas.drawCircle(x, y, set.getCircleSize(), paint);
				}
				if (data.isDrawValuesEnabled()) {
					paint.setColor(set.getValueTextColor());
					canvas.drawText(set.format(e.getVal()), x, y - set.getCircleSize() - 2, paint);
				}
				lastX = x;
				lastY = y;
			}
		}
	}
}
