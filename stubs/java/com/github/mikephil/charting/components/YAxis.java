/* Stand-in for MPAndroidChart 2.x (see utils/ValueFormatter): a y axis (left or right). */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
