/*
 * Receives a request's outcome: the raw response text, or an error code and message.
 */
package com.pridevio.request.base;

public interface ResponseCallback {
    public void onSuccess(String data);

    public void onError(int code, String msg);
}
