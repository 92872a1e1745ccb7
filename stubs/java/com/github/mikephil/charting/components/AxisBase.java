/* Stand-in for MPAndroidChart 2.x (see utils/ValueFormatter): an axis's look, read when the chart draws. */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class AxisBase {
	int textColor = Color.BLACK;
	int gridColor = Color.GRAY;
	float textSize = 20;
	boolean drawAxisLine = true;
	boolean drawGridLines = true;
	boolean drawLabels = true;

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	public void setTextSize(float size) {
		textSize = size;
	}

	public void setDrawAxisLine(boolean enabled) {
		drawAxisLine = enabled;
	}

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}

	public void setDrawLabels(boolean enabled) {
		drawLabels = enabled;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getGridColor() {
		return gridColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public boolean isDrawGridLinesEnabled() {
		return drawGridLines;
	}

	public boolean isDrawLabelsEnabled() {
		return drawLabels;
	}
}
