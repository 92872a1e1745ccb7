package com.pridevio.common;

/**
 * 知识点写入本地数据库后的回调.
 */
public interface InsertCallback extends Marker {
	void onInsertFinished(boolean success);
}
