/*
 * Callback for an export task, notified once at start with a response, then with progress
 * responses, and through two separate exception paths for failure and error.
 */
package com.bokecc.sdk.mobile.listener;

import com.bokecc.sdk.mobile.exception.DreamwinException;

public interface ResultListener {
    void notifyStart(DehlsUrlResponse dehlsUrlResponse);

    /**
     * 返回导出进度
     *
     * @param exportProgressResponse
     */
    void notifyProgress(ExportProgressResponse exportProgressResponse);

    /**
     * 返回失败
     *
     * @param exception
     */
    void onFailure(DreamwinException exception);

    void onError(DreamwinException exception);
}
