/* Stand-in for MPAndroidChart 2.x (see utils/ValueFormatter): a bar series. */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
	public BarDataSet(List<BarEntry> entries, String label) {
		super(entries, label);
	}
}
