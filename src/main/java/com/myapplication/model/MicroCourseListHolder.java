/*
 * Keeps a public list of micro course entries whose contents replaceItems swaps in place.
 */
package com.myapplication.model;

import android.content.Context;

import com.pridevio.common.MicroCourseInfo;

import java.util.ArrayList;
import java.util.List;

public class MicroCourseListHolder {
	
	public List<MicroCourseInfo> items = new ArrayList<MicroCourseInfo>();

	/**
	 * A null argument keeps the empty default; otherwise the caller's own list is held, so
	 * replaceItems later clears and refills that same list.
	 */
	public MicroCourseListHolder(Context context, List<MicroCourseInfo> items) {
		if(items != null)
			this.items = items;
	}
	
	public void replaceItems(List<MicroCourseInfo> items) {
		if(this.items != null) {
			this.items.clear();
			this.items.addAll(items);
		}
	}

}
