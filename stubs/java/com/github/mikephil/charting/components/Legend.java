/* Stand-in for MPAndroidChart 2.x (see utils/ValueFormatter): the legend, which the app only turns off. */
package com.github.mikephil.charting.components;

public class Legend {
	private boolean enabled = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
