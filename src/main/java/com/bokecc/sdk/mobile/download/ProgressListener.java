package com.bokecc.sdk.mobile.download;

import com.bokecc.sdk.mobile.exception.DreamwinException;

public interface ProgressListener {

    /**
     * 正在下载回调
     * @param finished 已完成
     * @param total 总大小
     * @param vid vid
     */
    void onProgress(long finished, long total, String vid);

    /**
     * 错误回调
     * @param e
     * @param code 错误码
     */
    void onError(DreamwinException e, int code);
    
    /**
     * 结束回调
     * @param vid vid
     */
    void onComplete(String vid);
    
    /**
     * 状态回调
     * @param vid vid
     * @param code 状态码
     */
    void onStatus(String vid, int code);

}
