/*
 * Weekly report data as filled by WeekInfoParser: total time, interruption count and average time
 * kept as the JSON strings, plus lists of chart points.
 */
package com.myapplication.model;

import java.util.List;
import java.util.Map;

/**
 * 周数据报表信息
 *
 */
public class WeekInfo {
	
	private String totalTime;
	private String interruptTimes;
	private String avgTime;
	/**
	 * Keyed by WeekInfoParser.WEEK_TIME, WEEK_INTERRUPT and WEEK_SUBJECT, each mapping to its
	 * key/value points in JSON array order.
	 */
	private Map<String, List<KeyValuePoint>> groups;
	
	public WeekInfo() {
		
	}

	public String getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}

	public String getInterruptTimes() {
		return interruptTimes;
	}

	public void setInterruptTimes(String interruptTimes) {
		this.interruptTimes = interruptTimes;
	}

	public String getAvgTime() {
		return avgTime;
	}

	public void setAvgTime(String avgTime) {
		this.avgTime = avgTime;
	}

	public Map<String, List<KeyValuePoint>> getGroups() {
		return groups;
	}

	public void setGroups(Map<String, List<KeyValuePoint>> groups) {
		this.groups = groups;
	}

}
