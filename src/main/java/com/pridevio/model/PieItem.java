package com.pridevio.model;

/**
 * 饼图的一块: 颜色, 标签, 数值.
 */
public class PieItem {
	public int color;
	public String label;
	public float value;
}
