/*
 * Holds a list of string holder results with a dirty flag that replaceItems sets each time it
 * swaps in new contents.
 */
package com.myapplication.model;

import com.pridevio.common.StringHolder;

import java.util.ArrayList;
import java.util.List;

public class ResultListHolder {
	
	public List<StringHolder> items = new ArrayList<StringHolder>();
	
	public boolean dirty = true;
	public ResultListHolder(List<StringHolder> items) {
		this.items = items;
	}

	public void replaceItems(List<StringHolder> it) {
		// Copying the input first keeps its contents even when it is this.items itself, which
		// clear would otherwise empty; a null input changes nothing and leaves dirty as it was.
		List<StringHolder> items = new ArrayList<StringHolder>();
		if(it != null) {
			items.addAll(it);
			this.items.clear();
			this.items.addAll(items);
			dirty = true;
		}
		
	}

}
