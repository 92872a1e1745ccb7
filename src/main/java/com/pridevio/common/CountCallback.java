package com.pridevio.common;

/**
 * 题目数量的回调.
 */
public interface CountCallback extends Marker {
	void onCount(int count);
}
