/*
 * Yearly report data filled by YearInfoParser, with the same three summary strings as the weekly
 * report plus labels for its groups.
 */
package com.myapplication.model;

import java.util.List;
import java.util.Map;

/**
 * 年数据报表信息
 *
 */
public class YearInfo {
	
	private String totalTime;
	private String interruptTimes;
	private String avgTime;
	/**
	 * Keys are the "key" strings of the JSON time entries plus "subject"; each one maps to the
	 * points listed under that entry.
	 */
	private Map<String, List<KeyValuePoint>> groups;
	/**
	 * Follows the order of the JSON time array, with "subject" as the last element, so its length
	 * is one more than the number of time entries.
	 */
	private String[] timeLabels;

	public YearInfo() {
		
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

	public String[] getTimeLabels() {
		return timeLabels;
	}

	public void setTimeLabels(String[] timeLabels) {
		this.timeLabels = timeLabels;
	}

	public Map<String, List<KeyValuePoint>> getGroups() {
		return groups;
	}

	public void setGroups(Map<String, List<KeyValuePoint>> groups) {
		this.groups = groups;
	}

}
