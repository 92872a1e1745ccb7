/*
 * Stand-in for MPAndroidChart 2.x (see utils/ValueFormatter): the base of the line and bar charts, a View
 * that draws its data with Canvas (grid, x labels under it, series scaled to the largest value).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<?>> extends View {

	protected T data;
	protected final XAxis xAxis = new XAxis();
	protected final YAxis axisLeft = new YAxis();
	protected final YAxis axisRight = new YAxis();
	private final Legend legend = new Legend();
	private String description = "";
	private String noDataText = "No chart data available.";
	private int descriptionColor = Color.BLACK;
	private int gridBackgroundColor = Color.rgb(240, 240, 240);
	private boolean drawGridBackground = true;
	private boolean touchEnabled = true;
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BarLineChartBase(Context context) {
		super(context);
	}

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(T data) {
		this.data = data;
		invalidate();
	}

	public T getData() {
		return data;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDescriptionColor(int color) {
		descriptionColor = color;
	}

	public void setNoDataTextDescription(String text) {
		noDataText = text;
	}

	public void setGridBackgroundColor(int color) {
		gridBackgroundColor = color;
	}

	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	// zooming, dragging and animation: the drawn chart is the same without them
	public void setScaleEnabled(boolean enabled) {
	}

	public void setDragEnabled(boolean enabled) {
	}

	public void setDoubleTapToZoomEnabled(boolean enabled) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	public void animateX(int durationMillis) {
		invalidate();
	}

	public void animateY(int durationMillis) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setTextSize(xAxis.getTextSize());
		if (data == null) {
			paint.setColor(descriptionColor);
			canvas.drawText(noDataText, 10, getHeight() / 2f, paint);
			return;
		}
		float left = 10, top = 10, right = getWidth() - 10, bottom = getHeight() - 10 - xAxis.getTextSize();
		if (drawGridBackground) {
			paint.setColor(gridBackgroundColor);
			canvas.drawRect(left, top, right, bottom, paint);
		}
		List<String> labels = data.getXVals();
		float step = (right - left) / Math.max(1, labels.size());
		paint.setColor(xAxis.getTextColor());
		for (int i = 0; xAxis.isDrawLabelsEnabled() && i < labels.size(); i += xAxis.getSpaceBetweenLabels() + 1) {
			canvas.drawText(labels.get(i), left + step * i, getHeight() - 10, paint);
		}
		if (axisLeft.isDrawGridLinesEnabled()) {
			paint.setColor(axisLeft.getGridColor());
			for (int i = 0; i <= 4; i++) {
				float y = bottom - (bottom - top) * i / 4;
				canvas.drawLine(left, y, right, y, paint);
			}
		}
		paint.setColor(descriptionColor);
		canvas.drawText(description, right - paint.measureText(description), bottom, paint);
		float max = data.getYMax() <= 0 ? 1 : data.getYMax();
		drawData(canvas, left, top, step, bottom, max);
	}

	/** draws the series: x index i at left + step * (i + 0.5), value v at bottom - (bottom - top) * v / max */
	protected abstract void drawData(Canvas canvas, float left, float top, float step, float bottom, float max);
}
