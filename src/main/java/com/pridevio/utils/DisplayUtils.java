package com.pridevio.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * 图表数据的排序
 */
public class DisplayUtils {

	/** the map's keys in ascending order */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public ArrayList sortKeys(Map map) {
		ArrayList keys = new ArrayList(map.keySet());
		Collections.sort(keys);
		return keys;
	}
}
