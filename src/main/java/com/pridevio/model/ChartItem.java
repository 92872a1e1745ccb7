package com.pridevio.model;

/**
 * 柱状图的一根柱子: 标签, 数值, 颜色.
 */
public class ChartItem {
	private String label;
	private String value;
	private int color;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
