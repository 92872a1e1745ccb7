package com.bokecc.sdk.mobile.transfer;

import com.bokecc.sdk.mobile.exception.DreamwinException;

public interface TransferListener {

    /**
     * 传输进度变化回调
     * @param finished long
     * @param total long
     * @param id String
     */
    void onProgress(long finished, long total, String id);

    /**
     * 传输错误回调
     * @param e DreamwinException
     * @param code Integer
     */
    void onError(DreamwinException e, int code);

    /**
     * 传输状态变化回调
     * @param state
     * @param code
     */
    void onState(TransferState state, int code);

    /**
     * 传输完成回调
     * @param id
     */
    void onComplete(String id);
}
