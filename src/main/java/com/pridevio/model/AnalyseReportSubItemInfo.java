package com.pridevio.model;

/**
 * 分析报告的子项: 名称, 本人数值, 平均值, 总数.
 */
public class AnalyseReportSubItemInfo {
	public String title;
	public int value;
	public int avg;
	public int sum;
}
