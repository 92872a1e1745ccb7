package com.pridevio.common;

import java.util.List;

/**
 * 本地学校表的回调: 学校总数, 以及按省/市/区查到的学校 (SchoolInfo).
 */
public interface DataCallback extends Marker {
	int onCount(int count);

	void onList(List<BaseInfo> schools);
}
