/* Stand-in for MPAndroidChart 2.x (see utils/ValueFormatter): the entries of one line or bar series. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.List;

public abstract class DataSet<T extends Entry> {
	private final List<T> entries;
	private int color = Color.rgb(140, 234, 255);
	private int valueTextColor = Color.BLACK;
	private ValueFormatter valueFormatter;

	public DataSet(List<T> entries, String label) {
		this.entries = entries;
	}

	public List<T> getYVals() {
		return entries;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}

	public int getValueTextColor() {
		return valueTextColor;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		valueFormatter = formatter;
	}

	/** the text drawn for a value */
	public String format(float value) {
		return valueFormatter == null ? String.valueOf(value) : valueFormatter.getFormattedValue(value);
	}

	/** the largest value, 0 at least */
	public float getYMax() {
		float max = 0;
		for (T e : entries) {
			max = Math.max(max, e.getVal());
		}
		return max;
	}
}
