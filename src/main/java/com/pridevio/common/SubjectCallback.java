package com.pridevio.common;

import com.pridevio.model.ItemDefineSortData;

import java.util.List;

/**
 * 科目知识点 (ItemDefineSortData) 的回调.
 */
public interface SubjectCallback extends Marker {
	void onSortDataLoaded(List<ItemDefineSortData> sortData, SubjectInfo subject);
}
