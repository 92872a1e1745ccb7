/*
 * Holds a public list of topics that replaceItems refills in place or, when no list is held yet,
 * points at the given list.
 */
package com.myapplication.model;

import android.content.Context;

import com.pridevio.common.CreateTopicInfo;

import java.util.ArrayList;
import java.util.List;

public class TopicListHolder {
	
	public List<CreateTopicInfo> items = new ArrayList<CreateTopicInfo>();

	public TopicListHolder(Context context, List<CreateTopicInfo> items) {
		this.items = items;
	}
	
	public void replaceItems(List<CreateTopicInfo> localTopics) {
		if(items != null) {
			items.clear();
			items.addAll(localTopics);
		} else {
			// With no list held, the caller's list is adopted directly rather than copied, so
			// later changes to either one show in both.
			items = localTopics;
		}
		
	}

}
