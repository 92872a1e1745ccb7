/* Stand-in for MPAndroidChart 2.x (see utils/ValueFormatter): the x labels and the series of a chart. */
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
	private final List<String> xVals;
	private final List<T> dataSets;
	private boolean drawValues = true;

	public ChartData(List<String> xVals, List<T> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public List<T> getDataSets() {
		return dataSets;
	}

	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}

	public boolean isDrawValuesEnabled() {
		return drawValues;
	}

	/** the largest value of all series, 0 at least */
	public float getYMax() {
		float max = 0;
		for (T set : dataSets) {
			max = Math.max(max, set.getYMax());
		}
		return max;
	}
}
