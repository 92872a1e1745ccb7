/*
 * Holds a public list of subject entries whose contents replaceItems swaps in place.
 */
package com.myapplication.model;

import com.pridevio.common.SubjectInfo;

import java.util.ArrayList;
import java.util.List;

public class SubjectListHolder {
	
	public List<SubjectInfo> items = new ArrayList<SubjectInfo>();

	public SubjectListHolder(List<SubjectInfo> items) {
		this.items = items;
	}

	public void replaceItems(List<SubjectInfo> sil) {
		if(sil != null) {
			// The input is copied before the clear, so passing the held list itself does not empty
			// it; a null input or a null held list leaves everything unchanged.
			List<SubjectInfo> items = new ArrayList<SubjectInfo>();
			items.addAll(sil);
			
			if(this.items != null) {
				this.items.clear();
				this.items.addAll(items);
			}
		}
		
	}

}
