/*
 * Wraps a list of learn report records that starts empty and offers add, remove, count and clear
 * on it.
 */
package com.myapplication.model;

import com.pridevio.fragment.LearnReportFragment;

import java.util.ArrayList;
import java.util.List;

public class LearnRecordList {
	
	private List<LearnReportFragment.LearnReportRecord> records = new ArrayList<LearnReportFragment.LearnReportRecord>();
	
	/**
	 * Returns the live list, so changes made through it show up in getCount and the other methods.
	 */
	public List<LearnReportFragment.LearnReportRecord> getRecords() {
		return records;
	}
	
	public void clear() {
		records.clear();
	}
	
	public int getCount() {
		return records.size();
	}
	
	public void addRecord(LearnReportFragment.LearnReportRecord rcd) {
		records.add(rcd);
	}

	public void removeRecord(LearnReportFragment.LearnReportRecord rcd) {
		records.remove(rcd);
	}

}
