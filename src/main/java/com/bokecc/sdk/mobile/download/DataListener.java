/*
 * Callback receiving either a map of integer keys to strings once data has loaded, or an error.
 */
package com.bokecc.sdk.mobile.download;

import com.bokecc.sdk.mobile.exception.DreamwinException;

import java.util.HashMap;

public interface DataListener {
    void onDataLoaded(HashMap<Integer, String> share);
    void onError(DreamwinException e);
}
