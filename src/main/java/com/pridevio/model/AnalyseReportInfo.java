package com.pridevio.model;

import java.util.List;

/**
 * 分析报告的一项 (如 错因分析、重要程度) 及其子项.
 */
public class AnalyseReportInfo {
	public String type;
	public List<AnalyseReportSubItemInfo> subItemInfos;
}
