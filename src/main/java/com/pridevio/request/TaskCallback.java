/*
 * Receives a result code together with the request that reported it.
 */
package com.pridevio.request;

public interface TaskCallback {
	public void onTaskResult(int code, BaseRequest request);
}
