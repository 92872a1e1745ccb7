package com.vallavo.datacache;

/**
 * 异步取数据的结果
 */
public interface TeamFetchCallback<T> {

	void onResult(boolean success, T result);
}
