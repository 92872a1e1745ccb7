/*
 * Shared base for the request classes. It keeps the context and the Handler that results are
 * posted to, adds the "_act" entry to parameter maps, and posts error messages. Subclasses call
 * addActParam when building a request and sendMessage on failure.
 */
package com.pridevio.request.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class BaseRequest {

    protected Handler handler;
    protected View view;
    protected Context context;

    public BaseRequest(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    protected BaseRequest setView(View view) {
        this.view = view;
        return this;
    }

    protected Map<String, String> createActParams(String _act) {
        Map<String, String> params = new HashMap<>();
        params.put("_act", _act);
        return params;
    }

    /**
     * Writes into and returns the same map the caller passed; a null map throws
     * NullPointerException.
     */
    protected Map<String, String> addActParam(Map<String, String> params,
                                              String _act) {
        params.put("_act", _act);
        return params;
    }

    protected static final int errorCode = 505;

    protected void sendMessage(int what, int arg1, String errorMsg) {
        // arg1 holds the error code, arg2 is 0 and obj holds the text.
        Message msg = Message.obtain(handler, what, arg1, 0, errorMsg);
        msg.sendToTarget();

    }
}
